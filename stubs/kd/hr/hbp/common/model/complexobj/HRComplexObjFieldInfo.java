// Stand-in for the HR base platform's column of a complex-object query (query, calculated or plugin field).
package kd.hr.hbp.common.model.complexobj;

public class HRComplexObjFieldInfo {

    private String alias;
    /** {@code <entityAlias>.<propertyPath>} to read the value; null for calculated and plugin fields. */
    private String fieldPath;
    private DataTypeEnum dataType;
    /** "1" query field, "2" calculated field, "4" plugin field. */
    private String fieldType;
    /** A plugin field's service, {@code <app>.<servicePath>}. */
    private String pluginService;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getPluginService() {
        return pluginService;
    }

    public void setPluginService(String pluginService) {
        this.pluginService = pluginService;
    }

    @Override
    public String toString() {
        return alias + "(" + fieldType + "," + dataType + "," + fieldPath + ")";
    }
}
