// Stand-in for the host scheduler's plan repeat modes.
package kd.bos.schedule.api;

public enum RepeatModeEnum {
    ByDays, ByWeeks, ByMonths, ByYears
}
