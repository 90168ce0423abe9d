/*
 * Header record of one early-warning run: scheme and scene ids, start and end time, execution
 * status and type, and the executing user. In this class the fields are written only through
 * setters that return this, and no getters are declared.
 */
package kd.hr.hrcs.common.model.earlywarn.log;

import java.util.Date;

/**
 * 预警运行日志（hrcs_earlywarn_log 表头）。The ORM maps each field to the property of the same
 * name in lower case (execStatus ↔ execstatus, endTime ↔ endtime).
 */
public class EarlyWarnLog {
    private long id;
    /** 预警方案id */
    private String warnSchemeId;
    /** 预警场景id */
    private String warnSceneId;
    private Date startTime;
    private Date endTime;
    /** 执行状态，见 WarnScheduleStatus */
    private String execStatus;
    /** 执行方式，见 WarnScheduleOperationType */
    private String execType;
    /** 执行人 */
    private Long userId;

    /**
     * Returning this lets a log be built in one chained expression, e.g. new
     * EarlyWarnLog().setId(id).setExecStatus(status).
     */
    public EarlyWarnLog setId(long id) {
        this.id = id;
        return this;
    }

    public EarlyWarnLog setWarnSchemeId(String warnSchemeId) {
        this.warnSchemeId = warnSchemeId;
        return this;
    }

    public EarlyWarnLog setWarnSceneId(String warnSceneId) {
        this.warnSceneId = warnSceneId;
        return this;
    }

    public EarlyWarnLog setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public EarlyWarnLog setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * Accepts any string; the values that fit are the constant names of WarnScheduleStatus, such
     * as "Running".
     */
    public EarlyWarnLog setExecStatus(String execStatus) {
        this.execStatus = execStatus;
        return this;
    }

    public EarlyWarnLog setExecType(String execType) {
        this.execType = execType;
        return this;
    }

    /**
     * Boxed Long, unlike the primitive id, so a run with no executing user can keep null.
     */
    public EarlyWarnLog setUserId(Long userId) {
        this.userId = userId;
        return this;
    }
}
