// Stand-in for the HR base platform's query field bean (alias <entityAlias>.<propertyPath>, path <entityNumber>.<propertyPath>).
package kd.hr.hbp.common.model.complexobj.labelandreport;

import kd.bos.dataentity.entity.LocaleString;

public class QueryFieldCommonBo {

    private String id;
    private String source;
    private String sourceId;
    private boolean changeShowName;
    private String entityNumber;
    private String entityName;
    private LocaleString fieldName;
    private String fieldAlias;
    private String fieldPath;
    private String fieldNumber;
    private String complexType;
    private String baseDataNum;
    private String baseDataIdType;
    private String valueType;
    private String controlType;
    private Boolean selectedField;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setChangeShowName(boolean changeShowName) {
        this.changeShowName = changeShowName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getBaseDataIdType() {
        return baseDataIdType;
    }

    public void setBaseDataIdType(String baseDataIdType) {
        this.baseDataIdType = baseDataIdType;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setSelectedField(Boolean selectedField) {
        this.selectedField = selectedField;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
