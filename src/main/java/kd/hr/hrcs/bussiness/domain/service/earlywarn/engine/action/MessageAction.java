/*
 * Sends the warning messages by handing the context and engine log to the shared MessageProcessor
 * instance, logging before and after.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MessageProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

public class MessageAction implements IEarlyWarnAction{
    /**
     * Inside execute the EngineLog parameter shadows this field, so the records there go to the
     * engine log.
     */
    public static final Log log = LogFactory.getLog(MessageAction.class);
    /**
     * Loaded once when the action is constructed, not on each run.
     */
    private String ACTION_TAG_MESSAGE = ResManager.loadKDString("处理消息动作", "MessageAction_17", "hrmp-hrcs-warn-business", new Object[0]);

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        log.logRecord(ACTION_TAG_MESSAGE, ResManager.loadKDString("开始处理消息...", "MessageAction_15", "hrmp-hrcs-warn-business", new Object[0]));
        MessageProcessor.getInstance().processMessage(context, log);
        // Logged only if processMessage returns without throwing.
        log.logRecord(ACTION_TAG_MESSAGE, ResManager.loadKDString("成功处理消息...", "MessageAction_16", "hrmp-hrcs-warn-business", new Object[0]));
    }

}
