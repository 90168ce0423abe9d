package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

/**
 * 预警引擎动作：所有动作共用同一个上下文和同一个引擎日志，按引擎中的顺序依次执行
 */
public interface IEarlyWarnAction {

    /**
     * 执行动作
     *
     * @param context 预警上下文
     * @param log     引擎日志
     */
    void execute(EarlyWarnContext context, EngineLog log);
}
