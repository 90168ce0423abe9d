/*
 * Entry point that checks a run request and drives one early-warning engine execution while
 * writing progress to an EngineLog. A request with a null or zero scheme id or scene id stops with
 * an error log, and no EngineLog or engine is created. Otherwise the same EngineLog instance is
 * handed to EarlyWarnEngine, and messages are recorded before and after the run. Any failure is
 * recorded in that log, written to the service logger and rethrown. Instances come from
 * getInstance, a lazily created singleton.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDExceptionKit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.EarlyWarnEngine;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.IEarlyWarnService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.WarnExecuteParamBo;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;

@ExcludeFromJacocoGeneratedReport
public class EarlyWarnServiceImpl implements IEarlyWarnService {

    private static Log logger = LogFactory.getLog(EarlyWarnServiceImpl.class);

    /**
     * 私有构造，通过getInstance方法获取实例
     */
    private EarlyWarnServiceImpl() {
    }

    /**
     * 单例对象
     */
    private static volatile EarlyWarnServiceImpl service = null;

    /**
     * 获取对象实例
     *
     * @return 单例对象
     */
    public static EarlyWarnServiceImpl getInstance() {
        // Double-checked locking: the outer check avoids locking once the instance exists. The
        // inner check stops two threads that both saw null from each creating one. The volatile
        // field makes the finished object visible to other threads.
        if (service == null) {
            synchronized (EarlyWarnServiceImpl.class) {
                if (service == null) {
                    //避免重复new对象
                    service = new EarlyWarnServiceImpl();
                }
            }
        }
        return service;
    }

    /**
     * 日志标签
     *
     * @return 日志标签
     */
    private String getActionTag() {
        return ResManager.loadKDString("预警执行微服务",
            "EarlyWarnServiceImpl_0", "hrmp-hrcs-warn-business");
    }

    @Override
    public void execute(WarnExecuteParamBo warnExecuteParamBo) {
        String operationType = warnExecuteParamBo.getOperationType();
        // Resolved before the id checks and used only to build the EngineLog. The engine itself
        // receives the raw operation-type string.
        WarnScheduleOperationType type = WarnScheduleOperationType.getBy(operationType);
        //引擎执行日志ID
        long earlyWarnLogId = warnExecuteParamBo.getEarlyWarnLogId();
        //预警方案ID
        Long warnSchemeId = warnExecuteParamBo.getWarnSchemeId();
        // Zero is treated like null, so an unset id never reaches the engine.
        if (warnSchemeId == null || warnSchemeId == 0L) {
            logger.error("warn scheme id is null, can't be execute!");
            return;
        }
        //预警场景ID
        Long warnSceneId = warnExecuteParamBo.getWarnSceneId();
        if (warnSceneId == null || warnSceneId == 0L ) {
            logger.error("warn scene id is null, can't be execute!");
            return;
        }
        //日志记录对象
        EngineLog log = EngineLog.getInstance(earlyWarnLogId, String.valueOf(warnSchemeId), String.valueOf(warnSceneId), type);
        //开始执行预警引擎
        log.logRecord(getActionTag(),
            ResManager.loadKDString("预警微服务调用成功，等待引擎执行...", "EarlyWarnServiceImpl_1", "hrmp-hrcs-warn-business"));
        try {
            // The engine writes into the same log object, so its steps and the messages here end
            // up under one earlyWarnLogId.
            EarlyWarnEngine engine = new EarlyWarnEngine(String.valueOf(warnSchemeId), String.valueOf(warnSceneId), log, operationType);
            engine.execute();
            log.logRecord(getActionTag(),
                ResManager.loadKDString("预警微服务调用完成...", "EarlyWarnServiceImpl_2", "hrmp-hrcs-warn-business"));
        } catch (Throwable e) {
            String msg = e.getMessage();
            // A null exception message is replaced with an empty string before the ErrorCode is
            // built.
            msg = msg == null ? "" : msg;
            String info = KDExceptionKit.formatErrorMessage(new ErrorCode("500", msg), e);
            log.logRecord(getActionTag(), String.format(ResManager.loadKDString(
                "预警微服务异常：%s", "EarlyWarnServiceImpl_4", "hrmp-hrcs-warn-business"), info));
            logger.error(getActionTag(), e);
            throw e;
        }
    }
}
