/*
 * Runs the message stage of an early-warning run in a fixed order: check the context, build the
 * messages, store them through DBMessageStorage, then send them through MessageSender. A log
 * record is written before and after each step. getInstance hands out one shared instance. A
 * failed check or a failed send is raised as a KDBizException, which stops the run at that point.
 * Messages are stored before sending, so they stay stored even when sending then fails.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.store.DBMessageStorage;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

@ExcludeFromJacocoGeneratedReport
public class MessageProcessor implements IMessageProcessor {
    /**
     * The tag is loaded once, when the single instance is created, so every record from this
     * processor carries the same text.
     */
    private String ACTION_TAG_MESSAGE = ResManager.loadKDString("处理消息动作", "MessageProcessor_1", "hrmp-hrcs-warn-business", new Object[0]);
    private MessageProcessor() {
    }

    /**
     * volatile together with the two null checks in getInstance lets only the first caller create
     * the instance, while later callers skip the lock once it is set.
     */
    private static volatile MessageProcessor service = null;

    public static MessageProcessor getInstance() {
        if (service == null) {
            synchronized (MessageProcessor.class) {
                if (service == null) {
                    service = new MessageProcessor();
                }
            }
        }
        return service;
    }

    @Override
    public void processMessage(EarlyWarnContext context, EngineLog log) {
        // A null context, or a context with no warn scheme, stops the run before anything is built
        // or stored.
        if (!validateData(context)) {
            throw new KDBizException(ResManager.loadKDString("预警消息解析失败。", "MessageProcessor_0", "hrmp-hrcs-warn-business", new Object[0]));
        }
        log.logRecord(ACTION_TAG_MESSAGE, ResManager.loadKDString("开始构造消息...", "MessageProcessor_2", "hrmp-hrcs-warn-business", new Object[0]));
        // The builder is picked for this context by the factory, and building must come before
        // storage and sending, which both take the same context.
        MessageBuilderFactory.getInstance().createMessageBuilder(context).buildMessage(context);
        log.logRecord(ACTION_TAG_MESSAGE, ResManager.loadKDString("成功构造消息...", "MessageProcessor_3", "hrmp-hrcs-warn-business", new Object[0]));
        // 持久化消息
        log.logRecord(ACTION_TAG_MESSAGE, ResManager.loadKDString("开始持久化消息", "MessageProcessor_7", "hrmp-hrcs-warn-business", new Object[0]));
        DBMessageStorage.getInstance().storeMessage(context, log);
        log.logRecord(ACTION_TAG_MESSAGE, ResManager.loadKDString("结束持久化消息", "MessageProcessor_8", "hrmp-hrcs-warn-business", new Object[0]));

        // 发送消息
        log.logRecord(ACTION_TAG_MESSAGE, String.format(ResManager.loadKDString("开始发送消息共%s条", "MessageProcessor_4", "hrmp-hrcs-warn-business", new Object[0]), context.getHrMessageInfoList().size()));

        // A null result skips every check below, and no count of sent messages is logged.
        Map<String, Object> result = MessageSender.getInstance().sendMessage(context);
        if (result != null) {
            // 发送消息异常
            Boolean isSuccess = (Boolean) result.get("success");
            // Only an explicit false counts as failure, and a missing flag falls through to
            // reading the ids. For example, {success=false, description=null} logs and throws with
            // an empty error text.
            if (isSuccess != null && !isSuccess) {
                String errorMsg = (String) result.get("description");
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "";
                }
                log.logRecord(ACTION_TAG_MESSAGE, String.format(ResManager.loadKDString("发送消息失败，错误信息：“%s”。", "MessageProcessor_6", "hrmp-hrcs-warn-business", new Object[0]), errorMsg));
                throw new KDBizException(String.format(ResManager.loadKDString("发送消息失败，错误信息：“%s”。", "MessageProcessor_6", "hrmp-hrcs-warn-business", new Object[0]), errorMsg));
            }
            // On success the result holds a data map, and the size of its successMsgIds list is
            // logged as the number of messages sent.
            Map<String, Object> data = (Map<String, Object>) result.get("data");
            List<Long> successMsgIds = (List<Long>) data.get("successMsgIds");
            log.logRecord(ACTION_TAG_MESSAGE, String.format(ResManager.loadKDString("成功发送消息%s条", "MessageProcessor_5", "hrmp-hrcs-warn-business", new Object[0]), successMsgIds.size()));
        }
    }


    private boolean validateData(EarlyWarnContext context) {
        if (context == null) {
            return false;
        }
        if (context.getWarnScheme() == null) {
            return false;
        }

        return true;
    }
}
