/*
 * Each constant carries the lower-case code it is saved as; ByWeeks, for example, returns "week"
 * from getPeriod.
 */
package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警方案的重复周期，period 即方案 "repeatperiod" 中保存的编码。
 */
public enum WarnRepeatPeriodEnum {
    /** 按天 */
    ByDays("day"),
    /** 按周 */
    ByWeeks("week"),
    /** 按月 */
    ByMonths("month"),
    /** 按年 */
    ByYears("year");

    private final String period;

    WarnRepeatPeriodEnum(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }
}
