// Stand-in for the HR base platform's field tree node: an entity or entry (field false) or a property (field true).
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.util.List;

public class FieldTreeNode {

    private String name;
    private String fieldAlias;
    private String fieldPath;
    private String valueType;
    private boolean field;
    private Boolean selected;
    private String baseDataNum;
    private String enumEntityNum;
    private List<FieldTreeNode> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public boolean getField() {
        return field;
    }

    public void setField(boolean field) {
        this.field = field;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getEnumEntityNum() {
        return enumEntityNum;
    }

    public void setEnumEntityNum(String enumEntityNum) {
        this.enumEntityNum = enumEntityNum;
    }

    public List<FieldTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<FieldTreeNode> children) {
        this.children = children;
    }
}
