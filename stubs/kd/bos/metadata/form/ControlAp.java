// Stand-in for the host platform's form control layout item: a control with a key.
package kd.bos.metadata.form;

public class ControlAp<T> {

    private final String key;

    public ControlAp(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
