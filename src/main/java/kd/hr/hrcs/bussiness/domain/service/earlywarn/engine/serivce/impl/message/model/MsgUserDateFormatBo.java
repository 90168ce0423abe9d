/*
 * Carries one receiver's three format strings as plain fields with no checks. Nothing here derives
 * dateTimeFormat from the other two, so setting only dateFormat and timeFormat leaves
 * dateTimeFormat null.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model;

/**
 * 接收人的日期、日期时间、时间格式
 */
public class MsgUserDateFormatBo {

    /**
     * 日期格式，如 yyyy-MM-dd
     */
    private String dateFormat;

    /**
     * 日期时间格式，日期格式与时间格式以空格相连
     */
    private String dateTimeFormat;

    /**
     * 时间格式，如 HH:mm:ss
     */
    private String timeFormat;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
}
