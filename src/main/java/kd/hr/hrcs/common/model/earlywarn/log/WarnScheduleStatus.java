package kd.hr.hrcs.common.model.earlywarn.log;

/**
 * 预警执行状态，保存到运行日志的 execstatus；toString() 与 getStatus() 都是常量名。
 */
public enum WarnScheduleStatus {
    /** 执行中 */
    Running,
    /** 成功 */
    Success,
    /** 失败 */
    Failure;

    public String getStatus() {
        return name();
    }
}
