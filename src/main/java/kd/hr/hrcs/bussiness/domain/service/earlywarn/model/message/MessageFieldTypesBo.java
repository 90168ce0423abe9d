/*
 * Pairs a channel with a placeholder classification for each of the four template parts: title,
 * main text, ending and table. Each part has its own MsgFieldsTypes, stored without copying. A
 * part whose getter returns null had no fields, so readers must check each getter for null before
 * reading its lists. Within a non-null part, sysParamWithUser and commonFields may still be null
 * until set.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.MsgFieldsTypes;

/**
 * 一个渠道的消息模板中各部分（标题、正文、结尾、表格）的字段分类；没有字段的部分为 null
 */
public class MessageFieldTypesBo {

    /**
     * 消息渠道
     */
    private String channel;

    private MsgFieldsTypes msgFieldsTypesTitle;

    private MsgFieldsTypes msgFieldsTypesMain;

    private MsgFieldsTypes msgFieldsTypesEnd;

    /**
     * The table part is kept apart from the three text parts, so table placeholders are classified
     * separately from the title, main text and ending.
     */
    private MsgFieldsTypes msgFieldsTypesTable;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public MsgFieldsTypes getMsgFieldsTypesTitle() {
        return msgFieldsTypesTitle;
    }

    public void setMsgFieldsTypesTitle(MsgFieldsTypes msgFieldsTypesTitle) {
        this.msgFieldsTypesTitle = msgFieldsTypesTitle;
    }

    public MsgFieldsTypes getMsgFieldsTypesMain() {
        return msgFieldsTypesMain;
    }

    public void setMsgFieldsTypesMain(MsgFieldsTypes msgFieldsTypesMain) {
        this.msgFieldsTypesMain = msgFieldsTypesMain;
    }

    public MsgFieldsTypes getMsgFieldsTypesEnd() {
        return msgFieldsTypesEnd;
    }

    public void setMsgFieldsTypesEnd(MsgFieldsTypes msgFieldsTypesEnd) {
        this.msgFieldsTypesEnd = msgFieldsTypesEnd;
    }

    public MsgFieldsTypes getMsgFieldsTypesTable() {
        return msgFieldsTypesTable;
    }

    public void setMsgFieldsTypesTable(MsgFieldsTypes msgFieldsTypesTable) {
        this.msgFieldsTypesTable = msgFieldsTypesTable;
    }
}
