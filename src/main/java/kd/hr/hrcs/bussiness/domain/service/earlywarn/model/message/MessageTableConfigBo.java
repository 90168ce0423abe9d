/*
 * Describes one table cell. The column title and the placeholder come from configuration.
 * fieldValue and originalValue hold the text shown and the raw value read from one data row for
 * that placeholder. originalValue is typed Object, so it carries whatever type the row held.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

/**
 * 消息表格的一列（单元格）：列标题、数据占位符、显示值和原始值
 */
public class MessageTableConfigBo {

    /**
     * 列标题（titleline）
     */
    private String lineTitle;

    /**
     * 数据占位符（dataline），如 #emp.name 或系统参数名
     */
    private String fieldName;

    /**
     * 显示值
     */
    private String fieldValue;

    /**
     * 数据行中的原始值
     */
    private Object originalValue;

    public String getLineTitle() {
        return lineTitle;
    }

    public void setLineTitle(String lineTitle) {
        this.lineTitle = lineTitle;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    /**
     * Stored as given, with no conversion; the display text is kept separately in fieldValue.
     */
    public void setOriginalValue(Object originalValue) {
        this.originalValue = originalValue;
    }
}
