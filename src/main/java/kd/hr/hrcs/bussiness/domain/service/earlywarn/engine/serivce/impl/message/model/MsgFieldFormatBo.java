/*
 * Mutable holder for how one message field is formatted: control type, mask, display format
 * string, date pattern, numeric precision and scale, and whether zero is shown. It has only
 * getters and setters, so all formatting behaviour lives in the code that reads these values.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 消息字段的格式化信息
 */
public class MsgFieldFormatBo {

    /**
     * 控件类型。
     */
    private String controlType;

    /**
     * 格式
     */
    private String mask;

    /**
     * 显示格式串
     */
    private String displayFormatString;

    /**
     * 日期默认显示格式
     */
    private String dateShowFormatMask = "yyyy-MM-dd";

    /**
     * 货币默认的精度
     */
    private int precision = 23;

    /**
     * 货币的小数位精度
     */
    private int scale = 10;

    /**
     * 是否0显示；true：显示；false：不显示；默认：false
     */
    private boolean zeroShow;

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    /**
     * Returns "yyyy-MM-dd" until the setter is called; passing null to the setter replaces that
     * default with null.
     */
    public String getDateShowFormatMask() {
        return dateShowFormatMask;
    }

    public void setDateShowFormatMask(String dateShowFormatMask) {
        this.dateShowFormatMask = dateShowFormatMask;
    }

    /**
     * Defaults to 23 total digits, paired with a default scale of 10 decimal places.
     */
    public int getPrecision() {
        return precision;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Starts false because it is an uninitialised boolean, so zero is hidden unless
     * setZeroShow(true) is called.
     */
    public boolean isZeroShow() {
        return zeroShow;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }
}
