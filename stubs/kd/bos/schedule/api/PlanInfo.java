// Stand-in for the host scheduler's plan: when a job runs (window, repeat mode, cron). No time-zone member.
package kd.bos.schedule.api;

import java.util.Calendar;

public class PlanInfo {

    private String id;
    private String jobId;
    private String number;
    private String name;
    private int period;
    private Calendar startTime;
    private Calendar endTime;
    private RepeatModeEnum repeatMode;
    private String cronExpression;
    private String daysExp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public RepeatModeEnum getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatModeEnum repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getDaysExp() {
        return daysExp;
    }

    public void setDaysExp(String daysExp) {
        this.daysExp = daysExp;
    }
}
