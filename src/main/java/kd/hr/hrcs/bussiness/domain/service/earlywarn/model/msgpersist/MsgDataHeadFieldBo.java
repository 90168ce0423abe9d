/*
 * Describes one header column of a persisted message table: its alias and display name, its data,
 * control and complex types, its property path and owning entity, and its numeric and date display
 * settings. It is filled field by field through setters and read back through getters. Precision
 * and scale start at 23 and 10, and the mask and both date formats start as empty text rather than
 * null, so a column with no format entry still has usable values. It is Serializable, so its field
 * set is part of its stored form.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist;

import java.io.Serializable;

/**
 * <p> 消息推送表头字段对象
 */
public class MsgDataHeadFieldBo implements Serializable {

    /**
     * Fixed serial version, so stored instances stay readable while the field layout stays
     * compatible; changing it makes objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8505686993163275290L;

    /**
     * 报表字段标识
     */
    private String fieldAlias;

    /**
     * 报表字段名称
     */
    private String fieldName;

    /**
     * 字段类型
     */
    private String dataType;

    /**
     * 字段控件类型
     */
    private String controlType;

    /**
     * 字段复杂类型
     */
    private String complexType;

    /**
     * 字段的属性链路，有所属实体时去掉实体前缀
     */
    private String fieldPath;

    /**
     * 字段所属实体编码
     */
    private String entityNumber;

    /**
     * 基础资料编码
     */
    private String baseDataNum;

    /**
     * 字段浮点类型字段长度
     */
    private int precision = 23;

    /**
     * 字段浮点类型数据精度
     */
    private int scale = 10;

    /**
     * 浮点类型掩码控制
     */
    private String mask = "";

    /**
     * 日期时间格式显示
     */
    private String displayDateFormatString = "";

    /**
     * 日期时间字段显示格式
     */
    private String dateShowFormatMask = "";

    /**
     * 数值为0时显示
     */
    private boolean zeroShow;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns the alias with every dot turned into an underscore, so "a.b.c" becomes "a_b_c";
     * replaceAll takes a regex, which is why the dot is escaped. A null alias returns null instead
     * of throwing.
     */
    public String getFieldAliasWithDot() {
        if (fieldAlias == null) {
            return null;
        }
        return fieldAlias.replaceAll("\\.", "_");
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    /**
     * Stays at the default 23 unless a format entry overwrites it; buildPersistBo copies a value
     * here only when the field has an entry in the format map.
     */
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Stays at the default 10 under the same rule as precision.
     */
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getDisplayDateFormatString() {
        return displayDateFormatString;
    }

    public void setDisplayDateFormatString(String displayDateFormatString) {
        this.displayDateFormatString = displayDateFormatString;
    }

    public String getDateShowFormatMask() {
        return dateShowFormatMask;
    }

    public void setDateShowFormatMask(String dateShowFormatMask) {
        this.dateShowFormatMask = dateShowFormatMask;
    }

    /**
     * A primitive flag, so it reads false until a format entry sets it.
     */
    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    @Override
    public String toString() {
        // Every value, the numbers and the boolean included, is wrapped in single quotes. This
        // text is what appears when buildPersistBo logs the finished header list.
        return "MsgDataHeadFieldBo{" +
                "fieldAlias='" + fieldAlias + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", dataType='" + dataType + '\'' +
                ", controlType='" + controlType + '\'' +
                ", complexType='" + complexType + '\'' +
                ", fieldPath='" + fieldPath + '\'' +
                ", entityNumber='" + entityNumber + '\'' +
                ", baseDataNum='" + baseDataNum + '\'' +
                ", precision='" + precision + '\'' +
                ", scale='" + scale + '\'' +
                ", mask='" + mask + '\'' +
                ", displayDateFormatString='" + displayDateFormatString + '\'' +
                ", dateShowFormatMask='" + dateShowFormatMask + '\'' +
                ", zeroShow='" + zeroShow + '\'' +
                '}';
    }
}
