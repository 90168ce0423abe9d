// Stand-in for the HR base platform's value types of query and calculated fields (key = stored valuetype).
package kd.hr.hbp.common.model.complexobj;

public enum DataTypeEnum {
    STRING("string"), LONG("long"), INTEGER("integer"), BIGDECIMAL("bigdecimal"), BOOLEAN("boolean"),
    DATETIME("datetime"), LOCALESTRING("localestring");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }

    /** The constant with that key; null when unknown. */
    public static DataTypeEnum of(String key) {
        for (DataTypeEnum type : values()) {
            if (type.dataTypeKey.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
