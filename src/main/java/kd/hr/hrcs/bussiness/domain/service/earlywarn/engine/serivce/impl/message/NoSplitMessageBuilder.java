/*
 * Builds early-warning messages from the context's templates. Each template is paired by position
 * with its field types. A template without variables goes to noParamBuildInfo. Otherwise, for each
 * receiver, date and time placeholders are resolved, the receiver's warning rows are grouped, and
 * one message is emitted per non-empty group. Each message has its common fields filled from the
 * group's rows and its TOTAL placeholder set to the group's row count. After each template,
 * receivers from the warning settings are attached and content is built over the shared message
 * list that is also set on the EarlyWarnContext.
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
 * Singleton builder; callers obtain it through getInstance because the constructor is private.
 */
@ExcludeFromJacocoGeneratedReport
public class NoSplitMessageBuilder extends AbstractMessageBuilder {

    private NoSplitMessageBuilder() {
    }

    /**
     * Lazily created single instance; volatile so a thread that sees a non-null value in the
     * unlocked first check also sees a fully constructed object.
     */
    private static volatile NoSplitMessageBuilder service = null;

    public static NoSplitMessageBuilder getInstance() {
        // The outer check skips locking once the instance exists; the inner check, made under the
        // lock, stops two threads that both saw null from creating two instances.
        if (service == null) {
            synchronized (NoSplitMessageBuilder.class) {
                if (service == null) {
                    service = new NoSplitMessageBuilder();
                }
            }
        }

        return service;
    }

    @Override
    public void buildMessage(EarlyWarnContext context) {
        Map<String, String> commonFieldSNameTypes = MessageBuilderHelper.getInstance().getAllFieldType(context);
        // A null type map means there is nothing to build, so the method returns before anything
        // is written to the context.
        if (commonFieldSNameTypes == null) {
            return;
        }

        // 获取模板中日期字段的格式化信息
        Map<String, MsgFieldFormatBo> fieldFormatMap = MessageBuilderHelper.getInstance().getFieldFormatBoMap(context);
        // Stored on the context before the loops because buildCommonFieldsAndTotal reads the
        // format map back from the context rather than receiving it as a parameter.
        context.setFieldFormatBoMap(fieldFormatMap);

        List<MessageContentConfigBo> msgContentConfigList = context.getMsgContentConfigList();
        List<MessageFieldTypesBo> messageFieldTypesBoList = MessageBuilderHelper.getInstance().buildMsgFieldsTypes(context);
        List<HRMessageInfo> hrMessageInfoList = Lists.newArrayListWithExpectedSize(10);
        // Set on the context before it is filled; the loops add to this list and pass it to the
        // helper calls, so messages from every template accumulate in one list.
        context.setHrMessageInfoList(hrMessageInfoList);
        // The nested loops visit every pairing of field-types entry and template but process only
        // pairs whose list indexes match.
        for (MessageFieldTypesBo messageFieldTypesBo : messageFieldTypesBoList) {
            for (MessageContentConfigBo messageContentConfigBo : msgContentConfigList) {
                // buildMsgFieldsTypes gives one entry per template, in order: each template takes its own field types.
                if (messageFieldTypesBoList.indexOf(messageFieldTypesBo) != msgContentConfigList.indexOf(messageContentConfigBo)) {
                    continue;
                }
                // Templates without field variables skip grouping, receiver attachment and content
                // building for this pair.
                if (!MessageBuilderHelper.getInstance().hasFieldVariable(messageFieldTypesBo, true)) {
                    // 消息模板无变量
                    noParamBuildInfo(context, messageContentConfigBo, hrMessageInfoList);
                    continue;
                }
                //常量和系统参数
                //1.构建常量和系统参数 2.构建默认值 3.构建消息
                buildCommonFieldsAndTotal(messageContentConfigBo, context, messageFieldTypesBo, commonFieldSNameTypes, hrMessageInfoList);
                //4.构建消息接收人和前面分组一一对应
                //获取所有预警消息设置的接收人
                MessageBuilderHelper.getInstance().buildSysParamsUserList(context, hrMessageInfoList, messageFieldTypesBo);
                //5. 构建消息变量
                buildContent(hrMessageInfoList);
           }
        }
    }

    /**
     * 构建常量或者系统参数
     * @param messageContentConfigBo
     * @param receiverUserId
     * @return
     */
    private HRMessageInfo buildFixedValueSysParams(MessageContentConfigBo messageContentConfigBo, Long receiverUserId) {
        // Produces the per-receiver base message: the channel is copied, title, main and end get
        // date and time placeholders resolved, and the template table becomes the only entry of a
        // list of tables. Common fields and TOTAL are still unresolved at this point.
        List<MessageTableConfigBo> msgTable = messageContentConfigBo.getMsgTable();
        String msgTitle = messageContentConfigBo.getMsgTitle();
        String msgMain = messageContentConfigBo.getMsgMain();
        String msgEnd = messageContentConfigBo.getMsgEnd();

        HRMessageInfo hrMessageInfo = new HRMessageInfo();
        hrMessageInfo.setChannel(messageContentConfigBo.getChannel());
        // msgTitle 此处的msgTitle字段的值可能包含#FIXED_VALUE##SYS_PARAM#，需要调用buildFixedValueSysParams方法解析处理
        //需要获取当前时间
        Date date = HRDateTimeUtils.curUserDateBos(receiverUserId);
        // One date obtained for the receiver is shared by the three text parts and the table, so
        // all placeholders in one message use the same instant.
        FixedValueSysParamBo fixedValueSysParamBo = new FixedValueSysParamBo();
        fixedValueSysParamBo.setSysDate(date);

        msgTitle = buildFixedValueSysParams(msgTitle, fixedValueSysParamBo);
        hrMessageInfo.setTitle(msgTitle);

        // MsgMain 此处的msgMain字段的值可能包含#FIXED_VALUE##SYS_PARAM#，需要调用buildFixedValueSysParams方法解析处理
        msgMain = buildFixedValueSysParams(msgMain, fixedValueSysParamBo);
        hrMessageInfo.setMsgMain(msgMain);

        // MsgEnd
        msgEnd = buildFixedValueSysParams(msgEnd, fixedValueSysParamBo);
        hrMessageInfo.setMsgEnd(msgEnd);

        // msgTable 中的fieldValue 字段可能包含#FIXED_VALUE##SYS_PARAM#,需要调用buildTableFixedValueSysParam处理
        buildTableFixedValueSysParam(msgTable, fixedValueSysParamBo);

        // The template's own table entries were modified in place by the call above and are
        // wrapped here, so the values are written again for each receiver.
        List<List<MessageTableConfigBo>> msgTableLists = Lists.newArrayListWithExpectedSize(10);
        msgTableLists.add(msgTable);
        hrMessageInfo.setMsgTableLists(msgTableLists);
        return hrMessageInfo;
    }

    /**
     * Empty content or a missing parameter holder yields an empty string rather than null. Only
     * date and time placeholders are replaced; TOTAL and field variables pass through for later
     * steps.
     */
    @Override
    public String buildFixedValueSysParams(String content, FixedValueSysParamBo fixedValueSysParamBo) {
        if (StringUtils.isEmpty(content) || fixedValueSysParamBo == null) {
            return StringUtils.getEmpty();
        }

        // 替换系统日期
        String sysDateStr = SystemParamCalc.getSysDate(fixedValueSysParamBo.getSysDate());
        // The brackets are escaped, so the match is the parameter name written inside literal
        // square brackets in the template text.
        content = MessageBuilderHelper.getInstance().commonReplaceAll(content,
                "\\["+ WarnMsgSysParamEnum.SYS_DATE.getName() + "\\]", sysDateStr);

        // 替换系统时间
        String sysTimeStr = SystemParamCalc.getSysTime(fixedValueSysParamBo.getSysDate());
        content = MessageBuilderHelper.getInstance().commonReplaceAll(content,
                "\\["+ WarnMsgSysParamEnum.SYS_TIME.getName() + "\\]", sysTimeStr);

        return content;
    }

    /**
     * Rewrites the value of each template table entry from its field name; entries with an empty
     * name keep their existing value.
     */
    private void buildTableFixedValueSysParam(List<MessageTableConfigBo> msgTable, FixedValueSysParamBo fixedValueSysParamBo) {
        if (CollectionUtils.isEmpty(msgTable) || fixedValueSysParamBo == null) {
            return;
        }
        // 处理msgTable中的fieldValue 字段可能包含#FIXED_VALUE##SYS_PARAM#
        for (MessageTableConfigBo messageTableConfigBo : msgTable) {
            // 获取fieldName(常量或系统参数)、fieldValue(值) 进行取值 （fieldValue = buildFixedValueSysParams(fieldName, fixedValueSysParamBo)）
            String fieldValue;
            String fieldName = messageTableConfigBo.getFieldName();
            if (StringUtils.isEmpty(fieldName)) {
                continue;
            } else if (fieldName.equals(WarnMsgSysParamEnum.SYS_DATE.getName())
                    || fieldName.equals(WarnMsgSysParamEnum.SYS_TIME.getName())) {
                // Date and time entries are wrapped in brackets so the string overload recognises
                // them; an entry named after SYS_DATE ends up holding the formatted date.
                fieldValue = "[" + fieldName + "]";
                fieldValue = buildFixedValueSysParams(fieldValue, fixedValueSysParamBo);
            } else {
                // Any other name, including field variables and TOTAL, becomes the value itself,
                // so the table-building and counting steps can later replace it.
                fieldValue = fieldName;
            }

            messageTableConfigBo.setFieldValue(fieldValue);
        }
    }

    /**
     * For each receiver, builds one message per group of that receiver's rows. It starts from the
     * base message with date and time resolved, fills common fields in title, main, end and table
     * from the group, then sets TOTAL. Each finished message is appended to hrMessageInfoList.
     */
    private void buildCommonFieldsAndTotal(MessageContentConfigBo messageContentConfigBo, EarlyWarnContext context, MessageFieldTypesBo messageFieldTypesBo, Map<String, String> commonFieldSNameTypes, List<HRMessageInfo> hrMessageInfoList) {
        List<WarnUserDataBo> warnUserDataBoList = context.getWarnUserDataBoList();
        if (CollectionUtils.isEmpty(warnUserDataBoList)) {
            return;
        }
        Map<String, MsgFieldFormatBo> fieldFormatBoMap = context.getFieldFormatBoMap();
        MsgFieldsTypes msgFieldsTypesTitle = messageFieldTypesBo.getMsgFieldsTypesTitle();
        MsgFieldsTypes msgFieldsTypesMain = messageFieldTypesBo.getMsgFieldsTypesMain();
        MsgFieldsTypes msgFieldsTypesEnd = messageFieldTypesBo.getMsgFieldsTypesEnd();
        MsgFieldsTypes msgFieldsTypesTable = messageFieldTypesBo.getMsgFieldsTypesTable();

        // Each list stays null when its template section has no field types; the fill helpers
        // receive that null.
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

        // 针对每个接收人，处理每个表格
        for (WarnUserDataBo warnUserDataBo : warnUserDataBoList) {
            List<Row> bodyList = warnUserDataBo.getBodyList();
            Long receiverUserId = warnUserDataBo.getReceiverUserId();
            // Receivers with no rows or no user id get no message at all.
            if (CollectionUtils.isEmpty(bodyList) || receiverUserId == null) {
                continue;
            }
            // 获取接收人的日期格式
            MsgUserDateFormatBo userDateFormat = MessageBuilderHelper.getInstance().getUserDateFormatBo(receiverUserId);
            //先处理常量和系统参数，生成消息
            HRMessageInfo hrMessageInfo = buildFixedValueSysParams(messageContentConfigBo, receiverUserId);
            // Shared by every group of this receiver; buildCommonFieldMapForTable only reads it
            // and returns fresh entries.
            List<List<MessageTableConfigBo>> msgTableLists = hrMessageInfo.getMsgTableLists();
            // 重点是处理总共有多少条预警预警数据 这里按条件构建分组，比如按组织的bodyListMap
            Map<String, List<Row>> bodyListGroupMap = buildGroupBodyList(commonFieldSNameTypes, bodyList, context, userDateFormat);
            if (bodyListGroupMap == null || bodyListGroupMap.isEmpty()) {
                continue;
            }
            for (Map.Entry<String, List<Row>> entry : bodyListGroupMap.entrySet()) {
                List<Row> groupRowList = entry.getValue();
                if (CollectionUtils.isEmpty(groupRowList)) {
                    continue;
                }
                // Counted per group: a receiver with five rows grouped as three and two gets two
                // messages whose TOTAL reads 3 and 2.
                int count = groupRowList.size();
                HRMessageInfo hrMessageInfoNew = new HRMessageInfo();
                hrMessageInfoNew.setChannel(hrMessageInfo.getChannel());
                //构建消息标题
                String newTitle = buildCommonFieldMapWithOutTable(titleCommonFields,
                        hrMessageInfo.getTitle(), commonFieldSNameTypes, groupRowList, fieldFormatBoMap, userDateFormat);
                // TOTAL is replaced after common fields, on text whose date and time placeholders
                // are already resolved.
                newTitle = MessageBuilderHelper.getInstance().buildSysParamDataCount(WarnMsgSysParamEnum.TOTAL.getName(), newTitle, count);
                hrMessageInfoNew.setTitle(newTitle);
                //构建消息正文
                String newMain = buildCommonFieldMapWithOutTable(mainCommonFields,
                        hrMessageInfo.getMsgMain(), commonFieldSNameTypes, groupRowList, fieldFormatBoMap, userDateFormat);
                newMain = MessageBuilderHelper.getInstance().buildSysParamDataCount(WarnMsgSysParamEnum.TOTAL.getName(), newMain, count);
                hrMessageInfoNew.setMsgMain(newMain);
                //构建消息结尾
                String newEnd = buildCommonFieldMapWithOutTable(endCommonFields,
                        hrMessageInfo.getMsgEnd(), commonFieldSNameTypes, groupRowList, fieldFormatBoMap, userDateFormat);
                newEnd = MessageBuilderHelper.getInstance().buildSysParamDataCount(WarnMsgSysParamEnum.TOTAL.getName(), newEnd, count);
                hrMessageInfoNew.setMsgEnd(newEnd);
                //构建消息表格数据
                List<List<MessageTableConfigBo>> newTableLists = buildCommonFieldMapForTable(commonFieldSNameTypes, tableCommonFields, msgTableLists, groupRowList, fieldFormatBoMap, userDateFormat);
                // Table TOTAL entries are filled after copying, so they hold the number of tables,
                // which equals the group's row count because one table is built per row.
                buildTableSysParamDataCount(newTableLists);
                hrMessageInfoNew.setMsgTableLists(newTableLists);
                // Each message targets exactly this one receiver.
                hrMessageInfoNew.setReceiverUserIds(Lists.newArrayList(receiverUserId));
                hrMessageInfoList.add(hrMessageInfoNew);
            }
        }
    }

    /**
     * Sets the value of every TOTAL entry to the number of tables; a null or empty list is left
     * unchanged.
     */
    private void buildTableSysParamDataCount(List<List<MessageTableConfigBo>> newTableLists) {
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
                    // A count of tables, not of entries: with three tables, every TOTAL entry in
                    // all three tables becomes 3.
                    messageTableConfigBo.setFieldValue(String.valueOf(newTableLists.size()));
                }
            }
        }
    }


    private List<List<MessageTableConfigBo>> buildCommonFieldMapForTable(Map<String, String> commonFieldSNameTypes,
                                                                         List<String> tableCommonFields,
                                                                         List<List<MessageTableConfigBo>> msgTableLists,
                                                                         List<Row> groupRowList,
                                                                         Map<String, MsgFieldFormatBo> dateFieldFormatMap,
                                                                         MsgUserDateFormatBo userDateFormat) {
        // Returns null when no template table exists. With a non-null empty row list and exactly
        // one table, the loop below runs zero times and an empty list is returned.
        if (CollectionUtils.isEmpty(msgTableLists) ||
                (CollectionUtils.isEmpty(groupRowList) && msgTableLists.size() != 1)) {
            //msgTableLists不为空，而且获取到了全量的预警集合才处理
            return null;
        }

        // Only the first template table is used as the pattern for every row.
        List<MessageTableConfigBo> messageTableConfigBos = msgTableLists.get(0);
        if (CollectionUtils.isEmpty(messageTableConfigBos)) {
            return null;
        }

        // Stays null when the table has no common fields, in which case every entry's value is
        // copied unchanged.
        Set<String> tableCommonFieldsSet = null;
        if (CollectionUtils.isNotEmpty(tableCommonFields)) {
            tableCommonFieldsSet = tableCommonFields.stream().collect(Collectors.toSet());
        }
        List<List<MessageTableConfigBo>> newTableLists = Lists.newArrayListWithExpectedSize(10);
        // 根据每一个分组值，处理一个表格
        for (Row row : groupRowList) {
            List<MessageTableConfigBo> newTableList = Lists.newArrayListWithExpectedSize(10);
            for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
                // Fresh entries are created for each row so the shared template entries are never
                // changed here.
                MessageTableConfigBo newMessageTableConfigBo = new MessageTableConfigBo();
                String filedName = messageTableConfigBo.getFieldName();
                newMessageTableConfigBo.setLineTitle(messageTableConfigBo.getLineTitle());
                newMessageTableConfigBo.setFieldName(filedName);
                if (tableCommonFieldsSet != null && tableCommonFieldsSet.contains(filedName)) {
                    // 针对每个表格，处理表格参数
                    String filedValue = messageTableConfigBo.getFieldValue();
                    String newFieldValue = MessageBuilderHelper.getInstance().buildCommonField(commonFieldSNameTypes, filedName, row, filedValue, true, dateFieldFormatMap, userDateFormat);
                    newMessageTableConfigBo.setFieldValue(newFieldValue);
                } else {
                    newMessageTableConfigBo.setFieldValue(messageTableConfigBo.getFieldValue());
                }

                // The row column read is the field name with every '#' removed, so #abc# reads
                // column abc; names shorter than two characters get no original value.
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
