// Stand-in for the HR base platform's field control types (value = stored controltype).
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    TEXT("text"), BIGINT("bigint"), INTEGER("integer"), DECIMAL("decimal"), CHECKBOX("checkbox"), COMBO("combo"),
    MUL_COMBO("mulcombo"), DATE("date"), DATE_TIME("datetime"), TIME("time");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
