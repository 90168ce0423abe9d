package kd.hr.hrcs.common.model.earlywarn.log;

/**
 * 预警执行方式，保存到运行日志的 exectype。
 */
public enum WarnScheduleOperationType {
    /** 调度任务执行 */
    Task;

    /**
     * 按 toString() 取回常量
     */
    public static WarnScheduleOperationType getBy(String type) {
        return valueOf(type);
    }
}
