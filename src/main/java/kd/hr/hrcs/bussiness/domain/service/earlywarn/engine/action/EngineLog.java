/*
 * Ties one early-warning execution to one log record. The factory either creates a record through
 * EarlyWarnLogHelper and keeps its id, or wraps an id the caller already has; every later call
 * forwards that id. logRecord writes both an application log line and a stored detail row, and
 * endRecord closes the record with a status. The scheme and scene ids are kept only for the
 * application log lines.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.helper.EarlyWarnLogHelper;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleStatus;

/**
 * 预警引擎执行日志：一次执行对应一条 hrcs_earlywarn_log 记录，每个步骤写一行明细
 */
public class EngineLog {

    private static final Log LOGGER = LogFactory.getLog(EngineLog.class);

    /**
     * 预警日志id
     */
    private final long earlyWarnLogId;

    private final String warnSchemeId;

    private final String warnSceneId;

    private EngineLog(long earlyWarnLogId, String warnSchemeId, String warnSceneId) {
        this.earlyWarnLogId = earlyWarnLogId;
        this.warnSchemeId = warnSchemeId;
        this.warnSceneId = warnSceneId;
    }

    /**
     * 新建一条运行中的日志记录
     *
     * @param warnSchemeId 预警方案id
     * @param warnSceneId  预警场景id
     * @param type         执行类型
     * @return 引擎日志
     */
    public static EngineLog getInstance(String warnSchemeId, String warnSceneId, WarnScheduleOperationType type) {
        // The record is created before the object exists, so every EngineLog built through this
        // overload already has a stored record behind it.
        long logId = EarlyWarnLogHelper.createLog(warnSchemeId, warnSceneId, type);
        return new EngineLog(logId, warnSchemeId, warnSceneId);
    }

    /**
     * 关联到已有的日志记录
     *
     * @param earlyWarnLogId 预警日志id
     * @param warnSchemeId   预警方案id
     * @param warnSceneId    预警场景id
     * @param type           执行类型
     * @return 引擎日志
     */
    public static EngineLog getInstance(long earlyWarnLogId, String warnSchemeId, String warnSceneId,
                                        WarnScheduleOperationType type) {
        // Writes nothing itself; logRecord and endRecord later use earlyWarnLogId exactly as
        // given.
        return new EngineLog(earlyWarnLogId, warnSchemeId, warnSceneId);
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }

    /**
     * 记录一个步骤，立即保存，后续异常不会丢失已写的记录
     *
     * @param tag     步骤标签
     * @param message 结果信息
     */
    public void logRecord(String tag, String message) {
        // The application log line is written first, so it still appears if saving the detail row
        // throws.
        LOGGER.info("EngineLog_logId_{}_scheme_{}_scene_{}_{}: {}", earlyWarnLogId, warnSchemeId, warnSceneId, tag,
            message);
        EarlyWarnLogHelper.saveDetailLog(earlyWarnLogId, tag, message);
    }

    /**
     * 结束日志：写入最终状态和结束时间
     *
     * @param status 执行状态
     */
    public void endRecord(WarnScheduleStatus status) {
        EarlyWarnLogHelper.endLog(earlyWarnLogId, status);
    }
}
