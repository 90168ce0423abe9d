/*
 * Immutable pair handed to receiver resolution: one receiver-type configuration plus the
 * early-warning context. Both are fixed at construction without a null check, so either getter
 * returns null if the caller passed null.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.common.model.earlywarn.WarnMessageReceiverType;

/**
 * 接收人解析参数：一种接收人类型的配置和预警上下文
 */
public class WarnReceiverParamBo {

    /**
     * 接收人类型配置
     */
    private final WarnMessageReceiverType warnMessageReceiverType;

    /**
     * 预警上下文
     */
    private final EarlyWarnContext context;

    public WarnReceiverParamBo(WarnMessageReceiverType warnMessageReceiverType, EarlyWarnContext context) {
        this.warnMessageReceiverType = warnMessageReceiverType;
        this.context = context;
    }

    public WarnMessageReceiverType getWarnMessageReceiverType() {
        return warnMessageReceiverType;
    }

    public EarlyWarnContext getContext() {
        return context;
    }
}
