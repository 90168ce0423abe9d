/*
 * Plain holder of one channel's template texts and table columns. Setters store values without
 * checks or copies, so msgTable is the very list the caller passed in. Any text not set stays
 * null.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import java.util.List;

/**
 * 一个渠道的消息模板：标题、正文、结尾、表格标题和表格列
 */
public class MessageContentConfigBo {

    /**
     * 消息渠道
     */
    private String channel;

    /**
     * 消息标题
     */
    private String msgTitle;

    /**
     * 消息正文
     */
    private String msgMain;

    /**
     * 消息结尾（msgconclusion）
     */
    private String msgEnd;

    /**
     * 表格标题
     */
    private String msgTableTitle;

    /**
     * 表格列，渠道没有表格配置时为 null
     */
    private List<MessageTableConfigBo> msgTable;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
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

    public void setMsgTableTitle(String msgTableTitle) {
        this.msgTableTitle = msgTableTitle;
    }

    public List<MessageTableConfigBo> getMsgTable() {
        return msgTable;
    }

    /**
     * Passing null here marks a channel with no table configuration, and readers of getMsgTable
     * must allow for that.
     */
    public void setMsgTable(List<MessageTableConfigBo> msgTable) {
        this.msgTable = msgTable;
    }
}
