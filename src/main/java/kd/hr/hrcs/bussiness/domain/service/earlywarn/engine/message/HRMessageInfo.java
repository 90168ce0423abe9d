/*
 * Holds one message for one channel and a list of receiver user ids. Builders fill the title,
 * opening, closing and table rows. IMergeMsgContentBuilder implementations work on lists of these
 * objects to set the HTML and plain-text content. MessageSender copies only channel, receivers,
 * title, both contents and both URLs into the message centre's format. The opening, closing and
 * table rows are therefore never sent directly, only through the composed content.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message;

import java.util.List;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;

/**
 * 一条待发送的预警消息。Getters return the stored instances, not copies: the builders edit the
 * tables and receiver list in place.
 */
public class HRMessageInfo {

    /**
     * 消息渠道
     */
    private String channel;

    /**
     * 接收人用户id
     */
    private List<Long> receiverUserIds;

    /**
     * 标题
     */
    private String title;

    /**
     * 正文开头
     */
    private String msgMain;

    /**
     * 正文结尾
     */
    private String msgEnd;

    /**
     * 表格，每个内层集合为一行
     */
    private List<List<MessageTableConfigBo>> msgTableLists;

    /**
     * HTML 内容
     */
    private String content;

    /**
     * 纯文本内容
     */
    private String plainTextContent;

    /**
     * PC 端详情地址
     */
    private String contentUrl;

    /**
     * 移动端详情地址
     */
    private String mobContentUrl;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public List<Long> getReceiverUserIds() {
        return receiverUserIds;
    }

    /**
     * Stores the given list itself, so a caller that keeps the reference and changes it also
     * changes this message's receivers.
     */
    public void setReceiverUserIds(List<Long> receiverUserIds) {
        this.receiverUserIds = receiverUserIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgMain() {
        return msgMain;
    }

    public void setMsgMain(String msgMain) {
        this.msgMain = msgMain;
    }

    public String getMsgEnd() {
        return msgEnd;
    }

    public void setMsgEnd(String msgEnd) {
        this.msgEnd = msgEnd;
    }

    public List<List<MessageTableConfigBo>> getMsgTableLists() {
        return msgTableLists;
    }

    /**
     * Stored without copying; builders that change these rows in place change what a later content
     * build reads.
     */
    public void setMsgTableLists(List<List<MessageTableConfigBo>> msgTableLists) {
        this.msgTableLists = msgTableLists;
    }

    public String getContent() {
        return content;
    }

    /**
     * This value, not msgMain or msgEnd, is what MessageSender puts under the content key.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getPlainTextContent() {
        return plainTextContent;
    }

    public void setPlainTextContent(String plainTextContent) {
        this.plainTextContent = plainTextContent;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Passed to the message centre unchanged; a null URL stays null in the sent map.
     */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }
}
