// Stand-in for the host platform's form metadata: the form's controls.
package kd.bos.metadata.form;

import java.util.List;

public class FormMetadata {

    private final List<ControlAp<?>> items;

    public FormMetadata(List<ControlAp<?>> items) {
        this.items = items;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
