// Stand-in for the host platform's RowX: one row's values by position, as given to plugin field functions.
package kd.bos.algox;

public class RowX {

    private final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    public String getString(int index) {
        Object v = values[index];
        return v == null ? null : String.valueOf(v);
    }
}
