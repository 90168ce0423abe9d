/*
 * Chooses the message builder for a run from the context's split flag, which EarlyWarnEngine sets
 * from the scheme's splitmsg field. true gives SplitMessageBuilder and false gives
 * NoSplitMessageBuilder. The factory itself is a lazily created shared instance with no state.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

/**
 * 消息构造器工厂：拆分消息用拆分构造器，否则用不拆分构造器
 */
@ExcludeFromJacocoGeneratedReport
public class MessageBuilderFactory {

    private MessageBuilderFactory() {
    }

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MessageBuilderFactory service = null;

    /**
     * The outer null test avoids locking once the instance exists; the inner test stops a thread
     * that waited on the lock from creating a second one.
     */
    public static MessageBuilderFactory getInstance() {
        if (service == null) {
            synchronized (MessageBuilderFactory.class) {
                if (service == null) {
                    service = new MessageBuilderFactory();
                }
            }
        }
        return service;
    }

    /**
     * 按上下文的拆分标识选择消息构造器
     *
     * @param context 预警上下文
     * @return 消息构造器
     */
    public IMessageBuilder createMessageBuilder(EarlyWarnContext context) {
        if (context.isSplitMsg()) {
            return SplitMessageBuilder.getInstance();
        }
        return NoSplitMessageBuilder.getInstance();
    }
}
