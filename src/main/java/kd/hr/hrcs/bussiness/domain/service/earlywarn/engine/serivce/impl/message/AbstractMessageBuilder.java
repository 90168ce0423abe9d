/*
 * Shared steps for assembling early-warning message text. A message without parameters goes to
 * every warned user. Date and time placeholders and common-field placeholders are replaced in the
 * content. Data rows are grouped by a split dimension, and final content is produced through the
 * HTML and plain builders. Placeholders are written as [name] and replaced with
 * MessageBuilderHelper.commonReplaceAll using bracket-escaped patterns. Groups live in an
 * insertion-ordered map keyed by each row's formatted split-field value, or under the single key
 * "nosplit" when messages are not split.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgUserDateFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam.SystemParamCalc;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.FixedValueSysParamBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.common.constants.earlywarn.WarnMsgSysParamEnum;

/**
 * 预警消息的内容拼装
 */
@ExcludeFromJacocoGeneratedReport
public abstract class AbstractMessageBuilder implements IMessageBuilder {

    /**
     * 不拆分消息时使用的分组key
     */
    private static final String defaultMapKey = "nosplit";

    /**
     * 无参数构建HRMessageInfo
     *
     * @param context                   预警引擎上下文参数
     * @param messageContentConfigBo    预警消息内容的信息
     * @param hrMessageInfoList         消息发送对象
     */
    @Override
    public void noParamBuildInfo(EarlyWarnContext context, MessageContentConfigBo messageContentConfigBo,
                                 List<HRMessageInfo> hrMessageInfoList) {
        HRMessageInfo hrMessageInfo = new HRMessageInfo();
        List<WarnUserDataBo> warnUserDataBoList = context.getWarnUserDataBoList();
        // With no warned users nothing is added to the list, so no message is sent.
        if (CollectionUtils.isEmpty(warnUserDataBoList)) {
            return;
        }

        // One message carries every receiver id, in list order. Duplicate ids are not removed
        // here.
        hrMessageInfo.setReceiverUserIds(
            warnUserDataBoList.stream().map(WarnUserDataBo::getReceiverUserId).collect(Collectors.toList()));
        hrMessageInfo.setChannel(messageContentConfigBo.getChannel());
        hrMessageInfo.setTitle(messageContentConfigBo.getMsgTitle());
        // Main and end text are joined by an HTML break. They are also kept separately so later
        // content builders can rebuild the body from them.
        String content = messageContentConfigBo.getMsgMain() + "  <br><br>  " + messageContentConfigBo.getMsgEnd();
        hrMessageInfo.setContent(content);
        hrMessageInfo.setMsgMain(messageContentConfigBo.getMsgMain());
        hrMessageInfo.setMsgEnd(messageContentConfigBo.getMsgEnd());

        hrMessageInfoList.add(hrMessageInfo);
    }

    /**
     * 构建消息中固定的系统参数日期与时间
     *
     * @param content                消息内容正文合并
     * @param fixedValueSysParamBo   日期格式的配置信息
     * @return                       替换字符串后的消息正文
     */
    public String buildFixedValueSysParams(String content, FixedValueSysParamBo fixedValueSysParamBo) {
        // Empty content or a null config returns an empty string, not the input. For example,
        // "[x]" with a null config becomes "".
        if (StringUtils.isEmpty(content) || fixedValueSysParamBo == null) {
            return StringUtils.getEmpty();
        }
        //替换日期
        String sysDate = SystemParamCalc.getSysDate(fixedValueSysParamBo.getSysDate());
        // Brackets are escaped in the pattern so the placeholder matches literally as [name] and
        // not as a regex character class.
        content = MessageBuilderHelper.getInstance().commonReplaceAll(content,
            "\\[" + WarnMsgSysParamEnum.SYS_DATE.getName() + "\\]", sysDate);

        //替换时间
        String sysTime = SystemParamCalc.getSysTime(fixedValueSysParamBo.getSysDate());
        content = MessageBuilderHelper.getInstance().commonReplaceAll(content,
            "\\[" + WarnMsgSysParamEnum.SYS_TIME.getName() + "\\]", sysTime);
        return content;
    }

    /**
     * 生成消息的内容
     *
     * @param hrMessageInfoList  消息的发送对象
     */
    public void buildContent(List<HRMessageInfo> hrMessageInfoList) {
        //Html的内容拼装
        MergeMsgHtmlContentBuilder mergeMsgHtmlContentBuilder = new MergeMsgHtmlContentBuilder();
        // Both builders receive the same message list. The HTML builder sets each message's
        // content from its main text, table and end text.
        mergeMsgHtmlContentBuilder.buildContent(hrMessageInfoList);
        //文本类型
        MergeMsgPlainContentBuilder mergeMsgPlainContentBuilder = new MergeMsgPlainContentBuilder();
        mergeMsgPlainContentBuilder.buildContent(hrMessageInfoList);
    }

    /**
     * 按拆分维度对数据行分组
     */
    public Map<String, List<Row>> buildGroupBodyList(Map<String, String> commonFieldSNameTypes, List<Row> bodyList,
                                                     EarlyWarnContext context, MsgUserDateFormatBo userDateFormat) {
        // A linked map keeps the groups in the order their first row appears.
        Map<String, List<Row>> bodyListGroupMap = Maps.newLinkedHashMapWithExpectedSize(16);
        //不拆分的情况直接将bodyList放进去
        if (!context.isSplitMsg()) {
            bodyListGroupMap.put(defaultMapKey, bodyList);
            return bodyListGroupMap;
        }
        String splitDimension = context.getSplitDimension();
        if (StringUtils.isEmpty(splitDimension)) {
            bodyListGroupMap.put(defaultMapKey, bodyList);
        } else {
            buildGroupBodyListByDim(commonFieldSNameTypes, bodyList, splitDimension, bodyListGroupMap,
                context.getFieldFormatBoMap(), userDateFormat);
        }
        return bodyListGroupMap;
    }

    public void buildGroupBodyListByDim(Map<String, String> commonFieldSNameTypes, List<Row> bodyList,
                                        String splitDimension, Map<String, List<Row>> bodyListGroupMap,
                                        Map<String, MsgFieldFormatBo> fieldFormatMap,
                                        MsgUserDateFormatBo userDateFormat) {
        // Rows whose formatted split value is equal share one group. For example, values A, B, A
        // give {A: [row1, row3], B: [row2]}. Once a group is created it always holds a row, so the
        // empty check only detects a key not yet seen.
        for (Row row : bodyList) {
            String fieldValue =
                MessageBuilderHelper.getInstance().getStringFieldName(commonFieldSNameTypes, splitDimension, row,
                    fieldFormatMap, userDateFormat);
            List<Row> groupListRow = bodyListGroupMap.get(fieldValue);

            if (CollectionUtils.isEmpty(groupListRow)) {
                groupListRow = Lists.newArrayListWithExpectedSize(10);
                bodyListGroupMap.put(fieldValue, groupListRow);
            }
            groupListRow.add(row);
        }
    }

    public String buildCommonFieldMapWithOutTable(List<String> commonFields, String content,
                                                  Map<String, String> commonFieldSNameTypes, List<Row> rowList,
                                                  Map<String, MsgFieldFormatBo> dateFieldFormatMap,
                                                  MsgUserDateFormatBo userDateFormat) {
        // With no fields or no rows, the content is returned unchanged.
        if (CollectionUtils.isEmpty(commonFields) || CollectionUtils.isEmpty(rowList)) {
            return content;
        }

        for (String fieldName : commonFields) {
            // Fields without a type entry are skipped, which leaves their placeholders in the
            // text.
            if (StringUtils.isEmpty(fieldName) || !commonFieldSNameTypes.containsKey(fieldName)) {
                continue;
            }

            StringBuilder sbValue = new StringBuilder();
            //相同字段值只拼接一次
            for (int i = 0; i < rowList.size(); i++) {
                // '#' is removed only for the value lookup. The placeholder that gets replaced
                // still contains it, as [fieldName].
                String realFieldName = fieldName.replaceAll("#", "");
                String value =
                    MessageBuilderHelper.getInstance().getStringFieldName(commonFieldSNameTypes, realFieldName,
                        rowList.get(i), dateFieldFormatMap, userDateFormat);
                // Blank values add nothing and no separator.
                if (StringUtils.isBlank(value)) {
                    continue;
                }

                String tmpValue = sbValue.toString();
                // Skips a value already collected. Separators on both ends mean "A" is found neither
                // in "AB" nor in "BA": "、BA、" does not contain "、A、".
                if (('、' + tmpValue + '、').indexOf('、' + value + '、') > -1) {
                    continue;
                }
                //多个值之间用顿号分隔
                if (i != 0 && StringUtils.isNotEmpty(tmpValue)) {
                    sbValue.append('、');
                }
                sbValue.append(value);
            }

            String strFieldValue = sbValue.toString();
            // If every row value was blank, the placeholder is replaced with an empty string.
            content = MessageBuilderHelper.getInstance().commonReplaceAll(content, "\\[" + fieldName + "\\]",
                strFieldValue);
        }
        return content;
    }
}
