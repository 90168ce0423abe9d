/*
 * Serializable carrier of the four values one execution needs. Every field is final and set only
 * in the constructor, so an instance does not change after it is built. The two ids are boxed Long
 * and may be null; earlyWarnLogId is a primitive long and cannot be.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model;

import java.io.Serializable;

/**
 * 预警执行参数：场景id、方案id、执行类型和引擎日志id
 */
public class WarnExecuteParamBo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -3816907345528211094L;

    /**
     * 预警场景ID
     */
    private final Long warnSceneId;

    /**
     * 预警方案ID
     */
    private final Long warnSchemeId;

    /**
     * 执行类型，WarnScheduleOperationType.toString()
     */
    private final String operationType;

    /**
     * 引擎执行日志ID
     */
    private final long earlyWarnLogId;

    /**
     * Note the order: the scene id comes before the scheme id.
     */
    public WarnExecuteParamBo(Long warnSceneId, Long warnSchemeId, String operationType, long earlyWarnLogId) {
        this.warnSceneId = warnSceneId;
        this.warnSchemeId = warnSchemeId;
        this.operationType = operationType;
        this.earlyWarnLogId = earlyWarnLogId;
    }

    public Long getWarnSceneId() {
        return warnSceneId;
    }

    public Long getWarnSchemeId() {
        return warnSchemeId;
    }

    public String getOperationType() {
        return operationType;
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }
}
