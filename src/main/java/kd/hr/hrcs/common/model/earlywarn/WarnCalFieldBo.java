/*
 * Mutable bean for one early-warning calculated field. It holds identity and display data (id,
 * name, number), the expression and its display form, typing (value type and control type), and
 * how the field is configured, where a plugin field has confWay "2" plus a service class. It also
 * lists the query fields and the other calculated fields it refers to. Getters and setters pass
 * values straight through without copying or validation, and only toString combines fields.
 */
package kd.hr.hrcs.common.model.earlywarn;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 预警计算字段。Both reference lists start empty, so callers iterate them without a check.
 */
public class WarnCalFieldBo {
    /** 计算字段id，未保存时为空 */
    private String id;
    /** 名称 */
    private LocaleString fieldName;
    /** 编码（不带 #） */
    private String fieldNumber;
    /** 顺序号，决定结果顺序 */
    private int index;
    /** 表达式 */
    private String expr;
    /** 显示表达式 */
    private String viewExpr;
    /** 类型 */
    private String type;
    /** 排序 */
    private int order;
    /** 值类型，DataTypeEnum 的 key */
    private String valueType;
    /** 控件类型，FieldControlType 的值 */
    private String controlType;
    /** 配置方式，"2" 为插件字段 */
    private String confWay;
    /** 插件服务，形如 "app.path" */
    private String serviceClass;
    /** 是否勾选 */
    private boolean selected;
    /** 计算方式，默认 "normal" */
    private String calMethod;
    /** 是否隐藏字段 */
    private boolean hideField;
    /** 来源 */
    private String source;
    /** 来源id */
    private String sourceId;
    /** 引用的查询字段别名 */
    private List<String> refEntityFields = Lists.newArrayListWithExpectedSize(10);
    /** 引用的计算字段（可含 null） */
    private List<WarnCalFieldBo> refCalculateFields = Lists.newArrayListWithExpectedSize(10);
    /** 是否可编辑 */
    private boolean edited;

    /**
     * Leaves every reference field null except the two reference lists, the ints at 0 and the
     * booleans false; callers then fill it through the setters.
     */
    public WarnCalFieldBo() {
    }

    /**
     * Sets only the name and the number; everything else keeps its default, including a null id,
     * which the field comment reads as not yet saved.
     */
    public WarnCalFieldBo(LocaleString fieldName, String fieldNumber) {
        this.fieldName = fieldName;
        this.fieldNumber = fieldNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getViewExpr() {
        return viewExpr;
    }

    public void setViewExpr(String viewExpr) {
        this.viewExpr = viewExpr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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

    public String getConfWay() {
        return confWay;
    }

    public void setConfWay(String confWay) {
        this.confWay = confWay;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public void setServiceClass(String serviceClass) {
        this.serviceClass = serviceClass;
    }

    /**
     * The boolean getter uses the get prefix rather than is, and JavaBeans introspection still
     * reports the property as "selected".
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCalMethod() {
        return calMethod;
    }

    public void setCalMethod(String calMethod) {
        this.calMethod = calMethod;
    }

    public boolean isHideField() {
        return hideField;
    }

    public void setHideField(boolean hideField) {
        this.hideField = hideField;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Returns the list object itself, not a copy, so adding to the result changes this field's
     * references.
     */
    public List<String> getRefEntityFields() {
        return refEntityFields;
    }

    /**
     * Replaces the list outright; passing null ends the starts-empty guarantee, and callers that
     * iterate without a check would then throw.
     */
    public void setRefEntityFields(List<String> refEntityFields) {
        this.refEntityFields = refEntityFields;
    }

    /**
     * Returns the list object itself; elements may be null, so code walking these references must
     * check each one.
     */
    public List<WarnCalFieldBo> getRefCalculateFields() {
        return refCalculateFields;
    }

    /**
     * Setting null here likewise breaks the no-check iteration the class comment promises.
     */
    public void setRefCalculateFields(List<WarnCalFieldBo> refCalculateFields) {
        this.refCalculateFields = refCalculateFields;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    @Override
    public String toString() {
        // Covers identity, type and configuration fields only; the name, expressions, flags and
        // both reference lists are omitted, so printing never walks into referenced calculated
        // fields.
        return "WarnCalFieldBo{id=" + id + ", fieldNumber=" + fieldNumber + ", valueType=" + valueType + ", confWay="
                + confWay + ", serviceClass=" + serviceClass + ", source=" + source + ", sourceId=" + sourceId + "}";
    }
}
