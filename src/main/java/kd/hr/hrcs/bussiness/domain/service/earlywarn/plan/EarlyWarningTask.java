/*
 * Scheduled job that runs one early-warning scheme for one scene. It reads both ids from the job's
 * custom parameters, opens an engine log tagged as a task run, and hands the ids and the log id to
 * the early-warning service. It then closes the log with a success or failure status. Failures of
 * the service are caught and recorded rather than rethrown to the scheduler, and rescheduling is
 * declined.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.application.impl.common.HRLongValueParseService;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.EarlyWarnServiceImpl;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.WarnExecuteParamBo;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleStatus;

/**
 * 任务-预警方案任务类
 */
@ExcludeFromJacocoGeneratedReport
public class EarlyWarningTask extends AbstractTask {

    /**
     * 日志记录
     */
    private static final Log LOGGER = LogFactory.getLog(EarlyWarningTask.class);

    @Override
    public MessageHandler getMessageHandle() {
        return null;
    }

    /**
     * 表征tag
     *
     * @return 表征tag
     */
    private String getActionTag() {
        return ResManager.loadKDString("EarlyWarningTask执行", "EarlyWarningTask_0", "hrmp-hrcs-warn-business");
    }

    /**
     * @param requestContext  请求上下文信息
     * @param customParams 参数数据
     * @throws KDException KDException
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> customParams) throws KDException {
        // 预警方案ID
        Long warnSchemeId = HRLongValueParseService.getInstance().parseLong(customParams.get("warnSchemeId"));
        // 预警场景ID
        Long warnSceneId = HRLongValueParseService.getInstance().parseLong(customParams.get("warnSceneId"));
        // A missing id, or any value the parser turns into null, ends the run before an engine log
        // is created, so no log record exists for that run.
        if (warnSchemeId == null || warnSceneId == null) {
            LOGGER.info("warnSchemeId or warnSceneId is empty!");
            return;
        }

        // 日志公共工具类
        WarnScheduleOperationType operationType = WarnScheduleOperationType.Task;
        // The log is created before the service call because its id goes into the execute
        // parameters, tying the service's records to this run.
        EngineLog log = EngineLog.getInstance(String.valueOf(warnSchemeId), String.valueOf(warnSceneId), operationType);
        // 执行预警调度计划
        log.logRecord(getActionTag(), ResManager.loadKDString("预警调度计划开始执行", "EarlyWarningTask_1", "hrmp-hrcs-warn-business" ));
        // 定义调度状态
        WarnScheduleStatus status = WarnScheduleStatus.Success;
        try {
            EarlyWarnServiceImpl.getInstance().execute(new WarnExecuteParamBo(warnSceneId, warnSchemeId, operationType.toString(), log.getEarlyWarnLogId()));
        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions mark the run failed and are
            // logged with the scheme id instead of propagating.
            status = WarnScheduleStatus.Failure;
            log.logRecord(getActionTag(), String.format(ResManager.loadKDString("预警调度计划执行异常：%s", "EarlyWarningTask_3", "hrmp-hrcs-warn-business"), e.getLocalizedMessage()));
            LOGGER.error(getActionTag(),"warnSchemeId:{}", warnSchemeId, e);
        } finally {
            // The finally block writes the end record and the final status whether the service
            // returned or threw; status stays Success unless the catch ran.
            log.logRecord(getActionTag(), ResManager.loadKDString("预警调度计划执行结束", "EarlyWarningTask_2", "hrmp-hrcs-warn-business"));
            log.endRecord(status);
        }
    }

    /**
     * 是否支持重新调度
     * @return 不支持，返回false
     */
    @Override
    public boolean isSupportReSchedule() {
        return false;
    }

}
