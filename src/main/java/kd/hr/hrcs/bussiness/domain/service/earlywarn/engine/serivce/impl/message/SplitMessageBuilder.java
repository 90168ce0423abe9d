/*
 * Splits each early-warning message template into separate messages, one for each receiver and
 * each group of that receiver's rows, with placeholders filled from that group's rows.
 * buildMessage pairs every template with its field-type entry. Templates without field variables
 * go to the shared no-parameter path. The rest first get the current date and time substituted,
 * then buildCommonFieldsAndTotal copies the template once per receiver group, filling title, body,
 * end and a per-row table, and putting the group's row count into the total placeholder. All
 * generated messages go into one list held on the context, which the later receiver and content
 * steps read.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.MsgFieldsTypes;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgUserDateFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam.SystemParamCalc;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.FixedValueSysParamBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageFieldTypesBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.common.constants.earlywarn.WarnMsgSysParamEnum;

/**
 * @Description:拆分构造器
 */
@ExcludeFromJacocoGeneratedReport
public class SplitMessageBuilder extends AbstractMessageBuilder {
    /**
     * Private, so instances come only from getInstance.
     */
    private SplitMessageBuilder() {
    }

    /**
     * Volatile, so a thread that reads it outside the lock in getInstance sees a fully constructed
     * builder.
     */
    private static volatile SplitMessageBuilder service = null;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two racing threads from each constructing one.
     */
    public static SplitMessageBuilder getInstance() {
        if (service == null) {
            synchronized (SplitMessageBuilder.class) {
                if (service == null) {
                    service = new SplitMessageBuilder();
                }
            }
        }
        return service;
    }

    /**
     * Returns without building anything when no field-type map comes back. The format map is
     * stored on the context before the loop because buildCommonFieldsAndTotal reads it back from
     * the context, not from a parameter.
     */
    @Override
    public void buildMessage(EarlyWarnContext context) {
        Map<String, String> commonFieldSNameTypes = MessageBuilderHelper.getInstance().getAllFieldType(context);
        //如果从消息模板字段取不出来来，说明数据库表中没有这些字段先，直接返回
        if(commonFieldSNameTypes == null){
            return;
        }

        Map<String, MsgFieldFormatBo> fieldFormatBoMap = MessageBuilderHelper.getInstance().getFieldFormatBoMap(context);
        context.setFieldFormatBoMap(fieldFormatBoMap);
        List<MessageContentConfigBo> msgContentConfigList = context.getMsgContentConfigList();
        //筛选出通用字段
        List<MessageFieldTypesBo> messageFieldTypesBoList = MessageBuilderHelper.getInstance().buildMsgFieldsTypes(context);
        // The list is attached to the context before it is filled, so the context and the helper
        // calls below work on the same list. It collects messages across all templates in the
        // loop.
        List<HRMessageInfo> hrMessageInfoList = Lists.newArrayListWithExpectedSize(10);
        context.setHrMessageInfoList(hrMessageInfoList);
        for (MessageFieldTypesBo messageFieldTypesBo : messageFieldTypesBoList) {
            for (MessageContentConfigBo messageContentConfigBo : msgContentConfigList) {
                // buildMsgFieldsTypes gives one entry per template, in order: each template takes its own field types.
                if (messageFieldTypesBoList.indexOf(messageFieldTypesBo) != msgContentConfigList.indexOf(messageContentConfigBo)) {
                    continue;
                }
                //没有字段变量直接返回就可以了, 进行统一处理
                if (!MessageBuilderHelper.getInstance().hasFieldVariable(messageFieldTypesBo, true)) {
                    noParamBuildInfo(context, messageContentConfigBo, hrMessageInfoList);
                    continue;
                }

                // The message built here is only a source for copies and is never added to the
                // list itself; only the per-receiver group copies made from it are.
                HRMessageInfo hrMessageInfo = this.buildFixedValueSysParams(messageContentConfigBo);
                hrMessageInfo.setChannel(messageContentConfigBo.getChannel());
                //构造
                this.buildCommonFieldsAndTotal(hrMessageInfo, context, messageFieldTypesBo, commonFieldSNameTypes,
                        hrMessageInfoList);
                //构造消息中系统参数，系统参数：员工接收人(receiverUserIds)
                MessageBuilderHelper.getInstance()
                        .buildSysParamsUserList(context, hrMessageInfoList, messageFieldTypesBo);
                // buildContent gets the whole accumulated list, including messages added for
                // earlier templates, and runs once for each template that has field variables.
                this.buildContent(hrMessageInfoList);
            }
        }
    }

    /**
     * 加载固定值系统参数
     *
     * @param messageContentConfigBo
     */
    private HRMessageInfo buildFixedValueSysParams(MessageContentConfigBo messageContentConfigBo) {
        // The title, main and end texts have their date and time placeholders resolved. The table
        // entries of the config are changed in place rather than copied.
        List<MessageTableConfigBo> msgTable = messageContentConfigBo.getMsgTable();
        String msgTitle = messageContentConfigBo.getMsgTitle();
        String msgMain = messageContentConfigBo.getMsgMain();
        String msgEnd = messageContentConfigBo.getMsgEnd();
        HRMessageInfo hrMessageInfo = new HRMessageInfo();
        // One timestamp serves all three text parts and the table, so date and time stay the same
        // across parts of a message.
        Date date = HRDateTimeUtils.getNowDateTime();
        FixedValueSysParamBo fixedValueSysParamBo = new FixedValueSysParamBo();
        fixedValueSysParamBo.setSysDate(date);
        //进行数据替换-文本
        msgTitle = buildFixedValueSysParams(msgTitle, fixedValueSysParamBo);
        hrMessageInfo.setTitle(msgTitle);
        msgMain = buildFixedValueSysParams(msgMain, fixedValueSysParamBo);
        hrMessageInfo.setMsgMain(msgMain);
        msgEnd = buildFixedValueSysParams(msgEnd, fixedValueSysParamBo);
        hrMessageInfo.setMsgEnd(msgEnd);
        //表格
        this.buildTableFixedValueSysParam(msgTable, fixedValueSysParamBo);
        List<List<MessageTableConfigBo>> msgTableLists = Lists.newArrayListWithExpectedSize(10);
        // Wrapped as a single-table list; buildCommonFieldMapForTable reads only index 0 as its
        // row template.
        msgTableLists.add(msgTable);
        hrMessageInfo.setMsgTableLists(msgTableLists);
        return hrMessageInfo;
    }

    /**
     * Replaces the bracketed date placeholder and then the bracketed time placeholder with text
     * that SystemParamCalc derives from the parameter's date. Empty content or a null parameter
     * yields an empty string.
     */
    @Override
    public String buildFixedValueSysParams(String content, FixedValueSysParamBo fixedValueSysParamBo) {
        if (StringUtils.isEmpty(content) || fixedValueSysParamBo == null) {
            return StringUtils.getEmpty();
        }
        // Brackets are escaped in the patterns below so that the literal bracketed placeholder is
        // matched rather than a character set: a parameter name N gives the pattern \[N\], which
        // matches the text "[N]".
        String sysDate = SystemParamCalc.getSysDate(fixedValueSysParamBo.getSysDate());
        //进行数据替换-文本
        content = MessageBuilderHelper.getInstance()
                .commonReplaceAll(content, "\\[" + WarnMsgSysParamEnum.SYS_DATE.getName() + "\\]", sysDate);

        String sysTime = SystemParamCalc.getSysTime(fixedValueSysParamBo.getSysDate());
        content = MessageBuilderHelper.getInstance()
                .commonReplaceAll(content, "\\[" + WarnMsgSysParamEnum.SYS_TIME.getName() + "\\]",
                        sysTime);
        return content;

    }

    /**
     * 表格-固定值系统参数设置
     *
     * @param msgTable
     * @param fixedValueSysParamBo
     */
    private void buildTableFixedValueSysParam(List<MessageTableConfigBo> msgTable,
                                              FixedValueSysParamBo fixedValueSysParamBo) {
        // A null or empty table, or a missing parameter, leaves the table unchanged.
        if (CollectionUtils.isEmpty(msgTable) || fixedValueSysParamBo == null) {
            return;
        }
        for (MessageTableConfigBo messageTableConfigBo : msgTable) {
            String fieldName = messageTableConfigBo.getFieldName();
            if (StringUtils.isEmpty(fieldName)) {
                continue;
            }
            // A cell whose name is not the date or time parameter gets its own field name as
            // value, overwriting any configured value. For date or time, the name is wrapped in
            // brackets so the text replacement above can match it and yield the formatted value.
            String fieldValue = fieldName;
            if (fieldName.equals(WarnMsgSysParamEnum.SYS_DATE.getName()) || fieldName
                    .equals(WarnMsgSysParamEnum.SYS_TIME.getName())) {
                //进行数据替换
                fieldValue = "[" + fieldName + "]";
                fieldValue = buildFixedValueSysParams(fieldValue, fixedValueSysParamBo);
            }
            messageTableConfigBo.setFieldValue(fieldValue);
        }

    }

    /**
     * 非表格-构建
     *  @param hrMessageInfo
     *
     * @param context
     * @param messageFieldTypesBo
     * @param commonFieldSNameTypes
     * @param hrMessageInfoList
     */
    private void buildCommonFieldsAndTotal(HRMessageInfo hrMessageInfo, EarlyWarnContext context,
                                           MessageFieldTypesBo messageFieldTypesBo,
                                           Map<String, String> commonFieldSNameTypes,
                                           List<HRMessageInfo> hrMessageInfoList) {
        // With no warned-user data no messages are added, although the caller still runs its
        // receiver and content steps afterwards.
        List<WarnUserDataBo> warnUserDataBoList = context.getWarnUserDataBoList();
        if (CollectionUtils.isEmpty(warnUserDataBoList)) {
            return;
        }
        Map<String, MsgFieldFormatBo> fieldFormatBoMap = context.getFieldFormatBoMap();
        MsgFieldsTypes msgFieldsTypesTitle = messageFieldTypesBo.getMsgFieldsTypesTitle();
        MsgFieldsTypes msgFieldsTypesMain = messageFieldTypesBo.getMsgFieldsTypesMain();
        MsgFieldsTypes msgFieldsTypesEnd = messageFieldTypesBo.getMsgFieldsTypesEnd();
        MsgFieldsTypes msgFieldsTypesTable = messageFieldTypesBo.getMsgFieldsTypesTable();
        // A section without field types keeps a null list, which is passed on as is to the helper
        // that fills that section.
        List<String> titleCommonFields = null;
        if (msgFieldsTypesTitle != null) {
            titleCommonFields = msgFieldsTypesTitle.getCommonFields();
        }
        List<String> mainCommonFields = null;
        if (msgFieldsTypesMain != null) {
            mainCommonFields = msgFieldsTypesMain.getCommonFields();
        }
        List<String> endCommonFields = null;
        if (msgFieldsTypesEnd != null) {
            endCommonFields = msgFieldsTypesEnd.getCommonFields();
        }
        List<String> tableCommonFields = null;
        if (msgFieldsTypesTable != null) {
            tableCommonFields = msgFieldsTypesTable.getCommonFields();
        }
        // The single-table list set in buildFixedValueSysParams, holding the template's table.
        List<List<MessageTableConfigBo>> msgTableLists = hrMessageInfo.getMsgTableLists();
        for (WarnUserDataBo warnUserDataBo : warnUserDataBoList) {
            List<Row> bodyList = warnUserDataBo.getBodyList();
            Long receiverUserId = warnUserDataBo.getReceiverUserId();
            // Users with no rows or no receiver id produce no message.
            if (CollectionUtils.isEmpty(bodyList) || receiverUserId == null) {
                continue;
            }
            // Looked up per receiver so that dates in each message use that user's format.
            MsgUserDateFormatBo userDateFormat = MessageBuilderHelper.getInstance().getUserDateFormatBo(receiverUserId);
            //需要进行分组
            Map<String, List<Row>> bodyListGroupMap = this
                    .buildGroupBodyList(commonFieldSNameTypes, bodyList, context, userDateFormat);
            if (bodyListGroupMap == null || bodyListGroupMap.isEmpty()) {
                continue;
            }
            for (Map.Entry<String, List<Row>> entry : bodyListGroupMap.entrySet()) {
                List<Row> groupRowList = entry.getValue();
                if (CollectionUtils.isEmpty(groupRowList)) {
                    continue;
                }
                // The group size feeds the total placeholder: a receiver with five rows split into
                // groups of three and two gets two messages, with totals 3 and 2.
                int count = groupRowList.size();
                // Each copy takes only the channel from the template. Title, main, end and tables
                // are rebuilt from the template text for this group, so the template is reused
                // unchanged for the next group.
                HRMessageInfo hrMessageInfoNew = new HRMessageInfo();
                hrMessageInfoNew.setChannel(hrMessageInfo.getChannel());
                //处理title
                String newTitle = this
                        .buildCommonFieldMapWithOutTable(titleCommonFields, hrMessageInfo.getTitle(),
                                commonFieldSNameTypes,
                                groupRowList, fieldFormatBoMap, userDateFormat);
                //更新总数据量
                newTitle = MessageBuilderHelper.getInstance()
                        .buildSysParamDataCount(WarnMsgSysParamEnum.TOTAL.getName(), newTitle, count);
                hrMessageInfoNew.setTitle(newTitle);
                //处理正文
                String newMain = this
                        .buildCommonFieldMapWithOutTable(mainCommonFields, hrMessageInfo.getMsgMain(),
                                commonFieldSNameTypes,
                                groupRowList, fieldFormatBoMap, userDateFormat);
                //更新总数据量
                newMain = MessageBuilderHelper.getInstance()
                        .buildSysParamDataCount(WarnMsgSysParamEnum.TOTAL.getName(), newMain, count);
                hrMessageInfoNew.setMsgMain(newMain);
                //处理尾部内容
                String newEnd = this
                        .buildCommonFieldMapWithOutTable(endCommonFields, hrMessageInfo.getMsgEnd(),
                                commonFieldSNameTypes,
                                groupRowList, fieldFormatBoMap, userDateFormat);
                //更新总数据量
                newEnd = MessageBuilderHelper.getInstance()
                        .buildSysParamDataCount(WarnMsgSysParamEnum.TOTAL.getName(), newEnd, count);
                hrMessageInfoNew.setMsgEnd(newEnd);
                // Produces one table per row of the group, each a fresh copy of the template's
                // cells.
                List<List<MessageTableConfigBo>> newTableLists = this
                        .buildCommonFieldMapForTable(commonFieldSNameTypes, tableCommonFields, msgTableLists,
                                groupRowList,
                                fieldFormatBoMap, userDateFormat);
                this.buildTableSysParamDataCount(newTableLists);
                hrMessageInfoNew.setMsgTableLists(newTableLists);
                // Every copy has exactly one receiver, the user whose rows formed the group.
                hrMessageInfoNew.setReceiverUserIds(Lists.newArrayList(receiverUserId));
                hrMessageInfoList.add(hrMessageInfoNew);
            }
        }
    }

    /**
     * 更新表格的总量
     *
     * @param newTableLists
     */
    private void buildTableSysParamDataCount(List<List<MessageTableConfigBo>> newTableLists) {
        // Sets each total cell to the number of tables. Because buildCommonFieldMapForTable makes
        // one table per row, this equals the group's row count: three rows give three tables, each
        // with total "3".
        if (newTableLists == null || newTableLists.size() == 0) {
            return;
        }
        for (List<MessageTableConfigBo> messageTableConfigBoList : newTableLists) {
            if (CollectionUtils.isEmpty(messageTableConfigBoList)) {
                continue;
            }
            for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBoList) {
                String fieldName = messageTableConfigBo.getFieldName();
                if (StringUtils.isEmpty(fieldName)) {
                    continue;
                }
                if (WarnMsgSysParamEnum.TOTAL.getName().equals(fieldName)) {
                    messageTableConfigBo.setFieldValue(String.valueOf(newTableLists.size()));
                }
            }
        }
    }

    /**
     * 表格prepareBody中的common-Field进行初始化
     *
     * @param commonFieldSNameTypes
     * @param tableCommonFields
     * @param msgTableLists
     * @param groupRowList
     * @param dateFieldFormatMap
     * @param userDateFormat
     */
    private List<List<MessageTableConfigBo>> buildCommonFieldMapForTable(Map<String, String> commonFieldSNameTypes,
                                                                         List<String> tableCommonFields,
                                                                         List<List<MessageTableConfigBo>> msgTableLists,
                                                                         List<Row> groupRowList,
                                                                         Map<String, MsgFieldFormatBo> dateFieldFormatMap,
                                                                         MsgUserDateFormatBo userDateFormat) {

        // Returns null when there is no template table. It also returns null when the group has no
        // rows and the list does not hold exactly one table. Here the list always holds one table
        // and groups reaching this call are non-empty.
        if (CollectionUtils.isEmpty(msgTableLists) || (CollectionUtils.isEmpty(groupRowList)
                && msgTableLists.size() != 1)) {
            return null;
        }
        // Only the first table is the row template; its cells are copied and never modified.
        List<MessageTableConfigBo> messageTableConfigBos = msgTableLists.get(0);
        if (CollectionUtils.isEmpty(messageTableConfigBos)) {
            return null;
        }
        Set<String> tableCommonFieldsSet = null;
        // A set gives fast membership checks. When no table common fields exist it stays null, and
        // every cell keeps the template value.
        if (CollectionUtils.isNotEmpty(tableCommonFields)) {
            tableCommonFieldsSet = tableCommonFields.stream().collect(Collectors.toSet());
        }
        List<List<MessageTableConfigBo>> newTableLists = Lists.newArrayListWithExpectedSize(10);
        // Example: three rows and a template of four cells give three tables of four new cells
        // each. Common-field cells get values built from their own row; the others copy the
        // template value.
        for (Row row : groupRowList) {
            List<MessageTableConfigBo> newTableList = Lists.newArrayListWithExpectedSize(10);
            for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
                MessageTableConfigBo newMessageTableConfigBo = new MessageTableConfigBo();
                String filedName = messageTableConfigBo.getFieldName();
                newMessageTableConfigBo.setLineTitle(messageTableConfigBo.getLineTitle());
                newMessageTableConfigBo.setFieldName(filedName);
                if (tableCommonFieldsSet != null && tableCommonFieldsSet.contains(filedName)) {
                    String filedValue = messageTableConfigBo.getFieldValue();
                    String newFieldValue = MessageBuilderHelper.getInstance()
                            .buildCommonField(commonFieldSNameTypes, filedName, row, filedValue, true,
                                    dateFieldFormatMap, userDateFormat);
                    newMessageTableConfigBo.setFieldValue(newFieldValue);
                } else {
                    newMessageTableConfigBo.setFieldValue(messageTableConfigBo.getFieldValue());
                }
                // The raw row value is kept alongside the formatted text. The row column is looked
                // up by the field name with every '#' removed, so "#f#" reads row.get("f"). Names
                // shorter than two characters get no original value.
                if (StringUtils.isNotEmpty(filedName) && filedName.length() >= 2) {
                    newMessageTableConfigBo.setOriginalValue(row.get(filedName.replaceAll("#", "")));
                }
                newTableList.add(newMessageTableConfigBo);
            }
            newTableLists.add(newTableList);
        }
        return newTableLists;
    }

}
