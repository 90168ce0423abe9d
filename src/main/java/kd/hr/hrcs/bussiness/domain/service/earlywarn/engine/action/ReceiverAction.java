/*
 * Resolves the warn scheme's receivers through ReceiverProcessor, then stores their total on the
 * context. The total adds the direct receiver id count, the member count of every role and the
 * superior count of every relation result. Users counted in more than one source are not removed,
 * and PermissionAction uses the total only to size its result list.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

import org.apache.commons.collections4.MapUtils;

/**
 * 处理接收人
 */
public class ReceiverAction implements IEarlyWarnAction {

    public static final Log log = LogFactory.getLog(ReceiverAction.class);

    private String ACTION_TAG_RECEIVER = ResManager.loadKDString("获取接收人动作", "ReceiverAction_0", "hrmp-hrcs-warn-business");

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        // 记录业务启用日志
        log.logRecord(ACTION_TAG_RECEIVER, ResManager.loadKDString("开始处理接收人信息...", "ReceiverAction_1", "hrmp-hrcs-warn-business"));

        // 获取接收人信息
        ReceiverProcessor.getInstance().processReceiver(context,log);
        // 计算人员总数
        int sumReceiver = 0;


        // Each source is added only when present, so a missing or empty source counts as zero.
        if (CollectionUtils.isNotEmpty(context.getReceiverUserIds())) {
            sumReceiver += context.getReceiverUserIds().size();
        }
        //统计总数
        if (MapUtils.isNotEmpty(context.getUserRoleMap())) {
            sumReceiver += context.getUserRoleMap().values().stream().mapToInt(List::size).sum();
        }
        //统计总数
        if (CollectionUtils.isNotEmpty(context.getUserRelationResult())) {
            sumReceiver += context.getUserRelationResult().stream()
                    .map(receiver -> receiver.getSuperiorPersonMap().size())
                    .mapToInt((val) -> val)
                    .sum();
        }
        context.setUserCount(sumReceiver);
        // The same total is written to the engine log as the number of parsed receivers.
        log.logRecord(ACTION_TAG_RECEIVER, String.format(ResManager.loadKDString("解析成功【%s】接收人", "ReceiverAction_2", "hrmp-hrcs-warn-business"), sumReceiver));
        // 记录业务成功日志
        log.logRecord(ACTION_TAG_RECEIVER, ResManager.loadKDString("成功处理接收人信息...", "ReceiverAction_3", "hrmp-hrcs-warn-business"));

    }

}
