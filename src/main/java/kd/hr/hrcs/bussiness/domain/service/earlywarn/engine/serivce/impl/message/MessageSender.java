/*
 * Turns each HRMessageInfo in the context's message list into a map with the seven keys the
 * message centre reads, and sends them all in a single batchSendMessages call. Messages go into
 * the batch in the same order as the context list. The centre's reply is returned unchanged, so
 * callers judge from its success and data entries what went out.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

/**
 * 消息发送：把上下文中的消息交给消息中心批量发送，并原样返回消息中心的结果
 */
@ExcludeFromJacocoGeneratedReport
public class MessageSender {

    private static final Log LOGGER = LogFactory.getLog(MessageSender.class);

    private MessageSender() {
    }

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MessageSender service = null;

    /**
     * Double-checked locking: no lock once created, and the inner test prevents a second instance
     * when two threads race.
     */
    public static MessageSender getInstance() {
        if (service == null) {
            synchronized (MessageSender.class) {
                if (service == null) {
                    service = new MessageSender();
                }
            }
        }
        return service;
    }

    /**
     * 发送消息。The answer is the message centre's own: {success, description, data: {successMsgIds}}.
     *
     * @param context 预警上下文
     * @return 消息中心的发送结果
     */
    public Map<String, Object> sendMessage(EarlyWarnContext context) {
        // An empty list still leads to one batch call with no messages. A null list throws at
        // size() below.
        List<HRMessageInfo> hrMessageInfoList = context.getHrMessageInfoList();
        List<Map<String, Object>> messages = Lists.newArrayListWithExpectedSize(hrMessageInfoList.size());
        for (HRMessageInfo hrMessageInfo : hrMessageInfoList) {
            messages.add(toMessage(hrMessageInfo));
        }
        // Logs only the number of messages, not their content or receivers.
        LOGGER.info("MessageSender_sendMessage_size_{}", messages.size());
        return MessageCenterServiceHelper.batchSendMessages(messages);
    }

    /**
     * 转换为消息中心的消息
     */
    private Map<String, Object> toMessage(HRMessageInfo hrMessageInfo) {
        // Seven entries are added; presizing for 8 means the map never has to grow.
        Map<String, Object> message = Maps.newHashMapWithExpectedSize(8);
        message.put("channel", hrMessageInfo.getChannel());
        // The receiver list object itself goes into the map, not a copy.
        message.put("receiverUserIds", hrMessageInfo.getReceiverUserIds());
        message.put("title", hrMessageInfo.getTitle());
        message.put("content", hrMessageInfo.getContent());
        message.put("plainTextContent", hrMessageInfo.getPlainTextContent());
        message.put("contentUrl", hrMessageInfo.getContentUrl());
        message.put("mobContentUrl", hrMessageInfo.getMobContentUrl());
        return message;
    }
}
