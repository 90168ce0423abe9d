// Stand-in for the host platform's form field control: a field key with its display format and mask.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {

    private final String displayFormatString;
    private final String mask;

    public FieldAp(String key, String displayFormatString, String mask) {
        super(key);
        this.displayFormatString = displayFormatString;
        this.mask = mask;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public String getMask() {
        return mask;
    }
}
