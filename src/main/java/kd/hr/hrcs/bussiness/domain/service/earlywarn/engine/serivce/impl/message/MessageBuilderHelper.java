/*
 * Turns early-warning configuration and query results into the parts used to render warning
 * messages: per-channel message templates, per-receiver row lists, the placeholders found in each
 * template section sorted by kind, and the text for each placeholder. A caller builds templates
 * with buildMsgConf, turns receiver groups into rows with transformUserData, and sorts
 * placeholders with buildMsgFieldsTypes. It then fills text through buildCommonField, the
 * system-parameter builders and buildSysParamsUserList. getAllFieldType and getFieldFormatBoMap
 * gather field types and display formats from the context, and getStringFieldName uses them to
 * pick a formatting rule by value type. Text substitution in content strings goes through
 * commonReplaceAll, which matches a regex and inserts the value literally.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.MsgFieldsTypes;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgUserDateFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam.SystemParamCalc;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.util.StringTemplateParser;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.FixedValueSysParamBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageFieldTypesBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.common.constants.earlywarn.WarnMsgSysParamEnum;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.ds.WarnDataRow;

import org.joda.time.DateTime;

/**
 * 消息构建工具
 */
@ExcludeFromJacocoGeneratedReport
public class MessageBuilderHelper {

    /**
     * log
     */
    public static final Log log = LogFactory.getLog(MessageBuilderHelper.class);

    /**
     * Private so that the only instance comes from getInstance.
     */
    private MessageBuilderHelper() {

    }

    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built instance
     * to other threads; the instance has no fields, so sharing it shares no state.
     */
    private volatile static MessageBuilderHelper service = null;

    /**
     * 获取单例
     *
     * @return MessageBuilderHelper
     */
    public static MessageBuilderHelper getInstance() {
        // The first null check skips the lock once the instance exists; the second one, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (service == null) {
            synchronized (MessageBuilderHelper.class) {
                if (service == null) {
                    service = new MessageBuilderHelper();
                }
            }
        }
        return service;
    }

    /**
     * 构建消息模板
     *
     * @param schemeTableConfigMap 消息模板配置表
     * @param warnMsgConfArr       预警消息配置
     * @return 消息模板
     */
    public List<MessageContentConfigBo> buildMsgConf(Map<String, List<DynamicObject>> schemeTableConfigMap,
                                                     DynamicObject[] warnMsgConfArr) {
        // Null or empty config returns Collections.EMPTY_LIST, a shared immutable list, so callers
        // must not add to the result.
        if (warnMsgConfArr == null || warnMsgConfArr.length == 0) {
            return Collections.EMPTY_LIST;
        }
        List<MessageContentConfigBo> msgContentConfigList = Lists.newArrayListWithExpectedSize(warnMsgConfArr.length);
        // Builds one MessageContentConfigBo per config row, in the same order; the channel string
        // links it to its table rows in schemeTableConfigMap and later to its MessageFieldTypesBo.
        for (DynamicObject warnMsgConf : warnMsgConfArr) {
            MessageContentConfigBo messageContentConfigBo = new MessageContentConfigBo();
            messageContentConfigBo.setChannel(warnMsgConf.getString("channel"));
            messageContentConfigBo.setMsgTitle(warnMsgConf.getString("msgtitle"));
            messageContentConfigBo.setMsgMain(warnMsgConf.getString("msgmain"));
            messageContentConfigBo.setMsgEnd(warnMsgConf.getString("msgconclusion"));
            messageContentConfigBo.setMsgTableTitle(warnMsgConf.getString("msgtabletitle"));
            // Only channels present in the map get a table list; for other channels setMsgTable is
            // never called on the new object.
            if (schemeTableConfigMap.containsKey(warnMsgConf.getString("channel"))) {
                List<DynamicObject> tableConfigDyns = schemeTableConfigMap.get(warnMsgConf.getString("channel"));
                List<MessageTableConfigBo> msgTable = Lists.newArrayListWithExpectedSize(tableConfigDyns.size());
                for (DynamicObject tableConfigDyn : tableConfigDyns) {
                    // Rows without a title line are dropped, so the table keeps only columns that
                    // have a heading; a row with a title but an empty data line is kept here and
                    // filtered out later in buildMsgFieldsTypes.
                    if (HRStringUtils.isEmpty(tableConfigDyn.getString("titleline"))) {
                        continue;
                    }
                    MessageTableConfigBo messageTableConfigBo = new MessageTableConfigBo();
                    messageTableConfigBo.setLineTitle(tableConfigDyn.getString("titleline"));
                    messageTableConfigBo.setFieldName(tableConfigDyn.getString("dataline"));
                    msgTable.add(messageTableConfigBo);
                }
                messageContentConfigBo.setMsgTable(msgTable);
            }
            msgContentConfigList.add(messageContentConfigBo);
        }
        return msgContentConfigList;
    }

    /**
     * dataset转WarnDataRow Entity上下文信息
     *
     * @param context 预警上下文
     */
    public void transformUserData(EarlyWarnContext context) {
        // Builds one WarnUserDataBo per receiver group; the context's list is replaced with this
        // new list, not appended to.
        List<WarnUserDataBo> warnUserDataBoList = Lists.newArrayListWithExpectedSize(10);
        Map<Long, DataSet> groupReceiver = context.getGroupReceiver();
        for (Map.Entry<Long, DataSet> entry : groupReceiver.entrySet()) {
            WarnUserDataBo warnUserDataBo = new WarnUserDataBo();
            DataSet dataSet = entry.getValue();
            // distinct removes duplicate rows within one receiver's group, so two identical rows
            // for the same receiver become a single body line.
            dataSet = dataSet.distinct();
            RowMeta rowMeta = dataSet.getRowMeta();
            List<Row> listRow = Lists.newArrayListWithExpectedSize(10);
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Each row is wrapped together with the row meta of the distinct set, which is
                // read once before the loop.
                listRow.add(new WarnDataRow(rowMeta, row));
            }
            // The rows are copied into listRow, so the distinct copy and the original are closed.
            dataSet.close();
            entry.getValue().close();
            warnUserDataBo.setBodyList(listRow);
            // The map key is the receiver's user id; the body list keeps the order in which the
            // data set yields rows.
            warnUserDataBo.setReceiverUserId(entry.getKey());
            warnUserDataBoList.add(warnUserDataBo);
        }
        context.setWarnUserDataBoList(warnUserDataBoList);
    }

    /**
     * 构建消息中字段
     *
     * @param context 预警上下文
     * @return 各渠道的消息字段集合
     */
    public List<MessageFieldTypesBo> buildMsgFieldsTypes(EarlyWarnContext context) {
        // Produces one entry per content config, in the same order and with the same channel, so
        // the two lists can be matched by channel.
        List<MessageFieldTypesBo> messageFieldTypesBoList = Lists.newArrayListWithExpectedSize(10);
        StringTemplateParser parser = new StringTemplateParser();
        List<MessageContentConfigBo> msgContentConfigList = context.getMsgContentConfigList();
        for (MessageContentConfigBo contentConfigBo : msgContentConfigList) {
            // Title, main and end each get their own field types, so a placeholder used in two
            // sections appears in both.
            List<String> titleFields = parser.parseFields(contentConfigBo.getMsgTitle());
            List<String> mainFields = parser.parseFields(contentConfigBo.getMsgMain());
            List<String> endFields = parser.parseFields(contentConfigBo.getMsgEnd());
            MsgFieldsTypes msgFieldsTypesTitle = buildMsgFieldsTypes(titleFields);
            MsgFieldsTypes msgFieldsTypesMain = buildMsgFieldsTypes(mainFields);
            MsgFieldsTypes msgFieldsTypesEnd = buildMsgFieldsTypes(endFields);
            MessageFieldTypesBo messageFieldTypesBo = new MessageFieldTypesBo();
            messageFieldTypesBo.setChannel(contentConfigBo.getChannel());
            messageFieldTypesBo.setMsgFieldsTypesTitle(msgFieldsTypesTitle);
            messageFieldTypesBo.setMsgFieldsTypesMain(msgFieldsTypesMain);
            messageFieldTypesBo.setMsgFieldsTypesEnd(msgFieldsTypesEnd);
            // Table columns are not parsed as templates: each data line name is taken whole as a
            // placeholder, which is why buildCommonField replaces table fields without brackets.
            List<MessageTableConfigBo> messageTableConfigBos = contentConfigBo.getMsgTable();
            if (CollectionUtils.isNotEmpty(messageTableConfigBos)) {
                List<String> tableFields = Lists.newArrayListWithExpectedSize(10);
                for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
                    String field = messageTableConfigBo.getFieldName();
                    if (StringUtils.isNotEmpty(field)) {
                        tableFields.add(field);
                    }
                }
                // Table field types are set only when at least one column names a data field;
                // otherwise the table entry stays unset, which hasFieldVariable treats as having
                // no fields.
                if (CollectionUtils.isNotEmpty(tableFields)) {
                    MsgFieldsTypes msgFieldsTypesTable = buildMsgFieldsTypes(tableFields);
                    messageFieldTypesBo.setMsgFieldsTypesTable(msgFieldsTypesTable);
                }
            }
            messageFieldTypesBoList.add(messageFieldTypesBo);
        }
        return messageFieldTypesBoList;
    }

    /**
     * 判断是否有预警字段字段，用于判断是否需要循环构建预警记录
     *
     * @param messageFieldTypesBo 消息字段集合
     * @param isMergeMsg          是否合并消息
     * @return 是否含有字段变量
     */
    public boolean hasFieldVariable(MessageFieldTypesBo messageFieldTypesBo, boolean isMergeMsg) {
        // The end and table sections are checked only when isMergeMsg is true; a non-merged
        // message is judged by its title and main alone.
        if (messageFieldTypesBo == null) {
            return false;
        }
        MsgFieldsTypes msgFieldsTypesTitle = messageFieldTypesBo.getMsgFieldsTypesTitle();
        MsgFieldsTypes msgFieldsTypesMain = messageFieldTypesBo.getMsgFieldsTypesMain();
        if (isMergeMsg) {
            MsgFieldsTypes msgFieldsTypesEnd = messageFieldTypesBo.getMsgFieldsTypesEnd();
            MsgFieldsTypes msgFieldsTypesTable = messageFieldTypesBo.getMsgFieldsTypesTable();
            // allFields keeps every placeholder, system parameters included, so a section holding
            // only the total placeholder still makes this return true.
            if ((msgFieldsTypesTitle == null || CollectionUtils.isEmpty(msgFieldsTypesTitle.getAllFields()))
                    && (msgFieldsTypesMain == null || CollectionUtils.isEmpty(msgFieldsTypesMain.getAllFields()))
                    && (msgFieldsTypesEnd == null || CollectionUtils.isEmpty(msgFieldsTypesEnd.getAllFields()))
                    && (msgFieldsTypesTable == null || CollectionUtils.isEmpty(msgFieldsTypesTable.getAllFields()))) {
                return false;
            }
            return true;
        } else {
            if ((msgFieldsTypesTitle == null || CollectionUtils.isEmpty(msgFieldsTypesTitle.getAllFields()))
                    && (msgFieldsTypesMain == null || CollectionUtils.isEmpty(msgFieldsTypesMain.getAllFields()))) {
                return false;
            }
            return true;
        }

    }

    /**
     * 判断是否有带消息接收人的计算字段，用于判断循环预警接收人的发消息逻辑
     *
     * @param messageFieldTypesBo 消息字段集合
     * @param isMergeMsg          是否合并消息
     * @return 是否含有接收人系统参数
     */
    public boolean hasSysParamWithUser(MessageFieldTypesBo messageFieldTypesBo, boolean isMergeMsg) {
        // Applies the same section rules as hasFieldVariable, but reads sysParamWithUser, which
        // buildMsgFieldsTypes fills only with receiver-name placeholders.
        if (messageFieldTypesBo == null) {
            return false;
        }
        MsgFieldsTypes msgFieldsTypesTitle = messageFieldTypesBo.getMsgFieldsTypesTitle();
        MsgFieldsTypes msgFieldsTypesMain = messageFieldTypesBo.getMsgFieldsTypesMain();
        if (isMergeMsg) {
            MsgFieldsTypes msgFieldsTypesEnd = messageFieldTypesBo.getMsgFieldsTypesEnd();
            MsgFieldsTypes msgFieldsTypesTable = messageFieldTypesBo.getMsgFieldsTypesTable();
            if ((msgFieldsTypesTitle == null || CollectionUtils.isEmpty(msgFieldsTypesTitle.getSysParamWithUser()))
                    && (msgFieldsTypesMain == null || CollectionUtils.isEmpty(msgFieldsTypesMain.getSysParamWithUser()))
                    && (msgFieldsTypesEnd == null || CollectionUtils.isEmpty(msgFieldsTypesEnd.getSysParamWithUser()))
                    && (msgFieldsTypesTable == null || CollectionUtils
                    .isEmpty(msgFieldsTypesTable.getSysParamWithUser()))) {
                return false;
            }
            return true;
        } else {
            if ((msgFieldsTypesTitle == null || CollectionUtils.isEmpty(msgFieldsTypesTitle.getSysParamWithUser()))
                    && (msgFieldsTypesMain == null || CollectionUtils.isEmpty(msgFieldsTypesMain.getSysParamWithUser()))) {
                return false;
            }
            return true;
        }

    }

    /**
     * 构建带用户表达式的Value
     *
     * @param context             预警上下文
     * @param hrMessageInfoList   消息集合
     * @param messageFieldTypesBo 消息字段集合
     */
    public void buildSysParamsUserList(EarlyWarnContext context, List<HRMessageInfo> hrMessageInfoList, MessageFieldTypesBo messageFieldTypesBo) {
        // Collects the receiver ids of every message so that all names are fetched in one lookup.
        List<Long> receiverUserIds = Lists.newArrayListWithCapacity(10);
        hrMessageInfoList.stream().forEach(e -> receiverUserIds.addAll(e.getReceiverUserIds()));
        if (CollectionUtils.isEmpty(receiverUserIds)) {
            return;
        }
        Map<Long, String> userIdNameMap = SystemParamCalc.getSysUserName(receiverUserIds);
        // With no names found there is nothing to substitute, so the messages keep their
        // receiver-name placeholders as they are.
        if (userIdNameMap == null || userIdNameMap.size() == 0) {
            return;
        }
        if (messageFieldTypesBo == null) {
            return;
        }
        // Always checked in merged mode, so placeholders in the end and table sections also count.
        boolean hasSysParamWithUser = MessageBuilderHelper.getInstance().hasSysParamWithUser(messageFieldTypesBo, true);
        if (!hasSysParamWithUser) {
            return;
        }
        // 构建预警消息中的消息接收人
        for (HRMessageInfo hrMessageInfo : hrMessageInfoList) {
            // Each message uses the name of its first receiver id; an id missing from the map
            // gives a null name, which commonReplaceAll turns into an empty string in title, main
            // and end.
            MessageBuilderHelper.getInstance().buildSysParamUser(userIdNameMap.get(hrMessageInfo.getReceiverUserIds().get(0)), hrMessageInfo, true);
        }
    }

    /**
     * 构建带用户的系统参数
     *
     * @param userName      接收人名称
     * @param hrMessageInfo 消息
     * @param isMergeMsg    是否合并消息
     */
    private void buildSysParamUser(String userName, HRMessageInfo hrMessageInfo, boolean isMergeMsg) {
        // A regex matching the literal text "[" + receiver-name parameter + "]"; the brackets are
        // escaped because unescaped they would form a character class.
        String receiverName = "\\[" + WarnMsgSysParamEnum.RECEIVER_NAME.getName() + "\\]";
        String msgTitle = hrMessageInfo.getTitle();
        if (StringUtils.isNotEmpty(msgTitle)) {
            hrMessageInfo.setTitle(commonReplaceAll(msgTitle, receiverName, userName));
        }
        String msgMain = hrMessageInfo.getMsgMain();
        if (StringUtils.isNotEmpty(msgMain)) {
            hrMessageInfo.setMsgMain(commonReplaceAll(msgMain, receiverName, userName));
        }
        if (isMergeMsg) {
            String msgEnd = hrMessageInfo.getMsgEnd();
            if (StringUtils.isNotEmpty(msgEnd)) {
                hrMessageInfo.setMsgEnd(commonReplaceAll(msgEnd, receiverName, userName));
            }
            // Table cells are matched by their plain field name, not the bracketed form, and
            // receive the name directly as their value.
            List<List<MessageTableConfigBo>> msgTableLists = hrMessageInfo.getMsgTableLists();
            if (CollectionUtils.isEmpty(msgTableLists)) {
                return;
            }
            for (List<MessageTableConfigBo> msgTable : msgTableLists) {
                for (MessageTableConfigBo messageTableConfigBo : msgTable) {
                    String fieldName = messageTableConfigBo.getFieldName();
                    if (WarnMsgSysParamEnum.RECEIVER_NAME.getName().equals(fieldName)) {
                        messageTableConfigBo.setFieldValue(userName);
                    }
                }
            }
        }

    }

    /**
     * 构建消息中字段
     *
     * @param fields 字段集合
     * @return 分类后的字段
     */
    public MsgFieldsTypes buildMsgFieldsTypes(List<String> fields) {
        // Null or empty input gives null, not an empty object, which is why hasFieldVariable and
        // hasSysParamWithUser guard each section against null.
        if (CollectionUtils.isEmpty(fields)) {
            return null;
        }
        MsgFieldsTypes msgFieldsTypes = new MsgFieldsTypes();
        // allFields keeps the full list, including system parameters and empty names, while the
        // two lists below keep only fields that need per-row or per-receiver values.
        msgFieldsTypes.setAllFields(fields);
        for (String field : fields) {
            // Total, system date and system time are filled by buildSysParamDataCount and
            // buildFixedValueSysParam, so they are left out of both lists.
            if (StringUtils.isEmpty(field)
                    || field.equals(WarnMsgSysParamEnum.TOTAL.getName())
                    || field.equals(WarnMsgSysParamEnum.SYS_DATE.getName())
                    || field.equals(WarnMsgSysParamEnum.SYS_TIME.getName())) {
                continue;
            }
            if (field.equals(WarnMsgSysParamEnum.RECEIVER_NAME.getName())) {
                // Lists are created on first use, so a section with no such field keeps a null
                // list; for example the total, "#age" and the receiver name give commonFields
                // ["#age"], sysParamWithUser [receiver name] and allFields with all three.
                List<String> sysParamWithUser = msgFieldsTypes.getSysParamWithUser();
                if (sysParamWithUser == null) {
                    sysParamWithUser = Lists.newArrayListWithExpectedSize(fields.size());
                    msgFieldsTypes.setSysParamWithUser(sysParamWithUser);
                }
                sysParamWithUser.add(field);
            } else {
                List<String> commonFields = msgFieldsTypes.getCommonFields();
                if (commonFields == null) {
                    commonFields = Lists.newArrayListWithExpectedSize(fields.size());
                    msgFieldsTypes.setCommonFields(commonFields);
                }
                commonFields.add(field);

            }
        }
        return msgFieldsTypes;
    }

    /**
     * 构建固定值系统参数
     *
     * @param fields                   系统参数集合
     * @param content                  消息内容
     * @param fixedValueSysParamBo     固定值系统参数表达式对象
     * @return 替换后的内容
     */
    public String buildFixedValueSysParam(List<String> fields,
                                          String content,
                                          FixedValueSysParamBo fixedValueSysParamBo) {
        // Applies each field in turn to the result of the previous step; a null or empty list
        // returns the content unchanged.
        if (CollectionUtils.isNotEmpty(fields)) {
            for (String field : fields) {
                content = buildFixedValueSysParam(field, content, fixedValueSysParamBo);
            }
        }
        return content;
    }

    /**
     * 构建固定值系统参数
     *
     * @param field                    系统参数
     * @param content                  目标内容
     * @param fixedValueSysParamBo     固定值系统参数表达式对象
     * @return 替换后的内容
     */
    public String buildFixedValueSysParam(String field, String content, FixedValueSysParamBo fixedValueSysParamBo) {
        if (StringUtils.isEmpty(field)) {
            return content;
        }
        // Date and time both come from the same sysDate in the parameter object, so they describe
        // one instant; any other field leaves the content unchanged.
        if (field.equals(WarnMsgSysParamEnum.SYS_DATE.getName())) {
            String sysDate = SystemParamCalc.getSysDate(fixedValueSysParamBo.getSysDate());
            content = commonReplaceAll(content, "\\[" + WarnMsgSysParamEnum.SYS_DATE.getName() + "\\]", sysDate);
        }
        if (field.equals(WarnMsgSysParamEnum.SYS_TIME.getName())) {
            String sysTime = SystemParamCalc.getSysTime(fixedValueSysParamBo.getSysDate());
            content = commonReplaceAll(content, "\\[" + WarnMsgSysParamEnum.SYS_TIME.getName() + "\\]", sysTime);
        }
        return content;
    }

    /**
     * 构建总数系统参数
     *
     * @param field   字段
     * @param content 内容
     * @param count   计数
     * @return 替换后的内容
     */
    public String buildSysParamDataCount(String field, String content, int count) {
        if (StringUtils.isEmpty(field)) {
            return content;
        }
        // Negative counts are clamped so that the total never shows a value below 0.
        if (count < 0) {
            count = 0;
        }
        // Only the total field is substituted; any other field returns the content as given.
        if (field.equals(WarnMsgSysParamEnum.TOTAL.getName())) {
            String strCount = SystemParamCalc.getDataCount(count);
            content = commonReplaceAll(content, "\\[" + WarnMsgSysParamEnum.TOTAL.getName() + "\\]", strCount);
        }
        return content;
    }

    /**
     * 获取全量字段的类型
     *
     * @param context 预警上下文
     * @return 字段与类型的映射
     */
    public Map<String, String> getAllFieldType(EarlyWarnContext context) {
        // A null query list returns null rather than an empty map, so callers of this method get
        // no type map at all in that case.
        List<QueryFieldCommonBo> queryFieldList = context.getQueryFieldList();
        if (queryFieldList == null) {
            return null;
        }
        Map<String, String> allFieldSNameTypes = Maps.newHashMapWithExpectedSize(16);
        for (QueryFieldCommonBo queryFieldCommonBo : queryFieldList) {
            // Keys carry a leading "#" to match placeholder names such as "#age"; the value is the
            // data type key that getStringFieldName compares against.
            allFieldSNameTypes.put("#" + queryFieldCommonBo.getFieldAlias(), queryFieldCommonBo.getValueType());
        }
        List<WarnCalFieldBo> calFieldList = context.getCalFieldList();
        if (calFieldList != null && calFieldList.size() > 0) {
            for (WarnCalFieldBo warnCalFieldBo : calFieldList) {
                String key = "#" + warnCalFieldBo.getFieldNumber();
                // A calculated field whose number equals a query alias does not overwrite it, so
                // the query field's type wins.
                if (!allFieldSNameTypes.containsKey(key)) {
                    allFieldSNameTypes.put(key, warnCalFieldBo.getValueType());
                }
            }
        }
        return allFieldSNameTypes;
    }

    /**
     * 获取全量字段的格式
     *
     * @param context 预警上下文
     * @return 字段与格式的映射
     */
    public Map<String, MsgFieldFormatBo> getFieldFormatBoMap(EarlyWarnContext context) {
        // Only date-time, time and decimal fields get an entry; other fields have no format, and
        // getStringFieldName uses its defaults for them.
        List<QueryFieldCommonBo> queryFieldList = context.getQueryFieldList();
        if (queryFieldList == null) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<String, MsgFieldFormatBo> fieldFormatMap = Maps.newHashMapWithExpectedSize(queryFieldList.size());
        // Caches form metadata by entity number so later fields of the same entity reuse it; an
        // entity whose id lookup is empty is not cached and is looked up again.
        Map<String, FormMetadata> metaMap = Maps.newHashMapWithExpectedSize(queryFieldList.size());
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        for (QueryFieldCommonBo queryFieldCommonBo : queryFieldList) {

            if (DataTypeEnum.DATETIME.getDataTypeKey().equals(queryFieldCommonBo.getValueType())
                    || FieldControlType.TIME.getValue().equals(queryFieldCommonBo.getControlType())) {
                String entityNumber = queryFieldCommonBo.getEntityNumber();
                if (HRStringUtils.isNotEmpty(entityNumber) && HRStringUtils.isNotEmpty(queryFieldCommonBo.getFieldPath())) {
                    // Strips the entity prefix from the field path, e.g. entity "e1" and path
                    // "e1.startdate" give "startdate", the key of the control on the form.
                    String fieldNumber = queryFieldCommonBo.getFieldPath().replaceFirst(entityNumber + ".", "");
                    FormMetadata runtimeMeta = metaMap.get(entityNumber);
                    if (runtimeMeta == null) {
                        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
                        if (HRStringUtils.isNotEmpty(entityId)) {
                            runtimeMeta = MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
                            metaMap.put(entityNumber, runtimeMeta);
                        }
                    }
                    if (runtimeMeta != null) {
                        List<ControlAp<?>> items = runtimeMeta.getItems();
                        boolean find = false;
                        // Searches the form items for a field control with that key; its display
                        // format string and mask later drive date and time formatting.
                        for (ControlAp<?> item : items) {
                            String key = item.getKey();
                            if (item instanceof FieldAp && fieldNumber.equals(key)) {
                                String displayFormatString = ((FieldAp) item).getDisplayFormatString();
                                String mask = ((FieldAp) item).getMask();
                                MsgFieldFormatBo formatBo = new MsgFieldFormatBo();
                                formatBo.setMask(mask);
                                formatBo.setDisplayFormatString(displayFormatString);
                                formatBo.setControlType(queryFieldCommonBo.getControlType());
                                fieldFormatMap.put("#" + queryFieldCommonBo.getFieldAlias(), formatBo);
                                find = true;
                                break;
                            }
                        }
                        // When no control matches, the entry still records the control type, so
                        // getStringFieldName can choose the user format by date or date-time type.
                        if (!find) {
                            MsgFieldFormatBo formatBo = new MsgFieldFormatBo();
                            formatBo.setControlType(queryFieldCommonBo.getControlType());
                            fieldFormatMap.put("#" + queryFieldCommonBo.getFieldAlias(), formatBo);
                        }
                    }
                }
            } else if (FieldControlType.DECIMAL.getValue().equals(queryFieldCommonBo.getControlType())) {
                String entityNumber = queryFieldCommonBo.getEntityNumber();
                if (HRStringUtils.isNotEmpty(entityNumber) && HRStringUtils.isNotEmpty(queryFieldCommonBo.getFieldPath())) {
                    MainEntityType mainEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
                    String fieldNumber = queryFieldCommonBo.getFieldPath().replaceFirst(entityNumber + ".", "");
                    if (mainEntityType != null) {
                        DynamicProperty property = mainEntityType.getProperty(fieldNumber);
                        if (property instanceof DecimalProp) {
                            MsgFieldFormatBo formatBo = new MsgFieldFormatBo();
                            formatBo.setControlType(queryFieldCommonBo.getControlType());
                            formatBo.setPrecision(((DecimalProp) property).getPrecision());
                            formatBo.setScale(((DecimalProp) property).getScale());
                            formatBo.setZeroShow(((DecimalProp) property).isZeroShow());
                            fieldFormatMap.put("#" + queryFieldCommonBo.getFieldAlias(), formatBo);
                        }
                    }
                }
            }
        }
        return fieldFormatMap;
    }

    /**
     * 获取日期时间格式
     *
     * @param userId 用户id
     * @return 用户的日期时间格式
     */
    public MsgUserDateFormatBo getUserDateFormatBo(Long userId) {
        // Reads the user's own date and time formats through the platform's internationalization
        // service.
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        String dateFormatStr = inteService.getDateFormat(userId);
        Map<String, String> timeFormatMap = inteService.getTimeFormat(userId);
        MsgUserDateFormatBo userDateFormatBo = new MsgUserDateFormatBo();
        String timeFormat = timeFormatMap.get("timeFormat");
        userDateFormatBo.setDateFormat(dateFormatStr);
        // The date-time format is the date and time formats joined by a space, e.g. "yyyy-MM-dd"
        // and "HH:mm" give "yyyy-MM-dd HH:mm".
        userDateFormatBo.setDateTimeFormat(dateFormatStr + " " + timeFormat);
        userDateFormatBo.setTimeFormat(timeFormat);
        return userDateFormatBo;
    }

    /**
     * 将内容中的字段占位符替换为行数据中的字段值
     *
     * @param commonFieldSNameTypes 字段与类型的映射
     * @param field                 字段占位符
     * @param row                   行数据
     * @param content               内容
     * @param isTable               是否表格字段
     * @param dateFieldFormatMap    字段格式
     * @param userDateFormat        用户日期格式
     * @return 替换后的内容
     */
    public String buildCommonField(Map<String, String> commonFieldSNameTypes,
                                   String field, Row row, String content, boolean isTable, Map<String, MsgFieldFormatBo> dateFieldFormatMap,
                                   MsgUserDateFormatBo userDateFormat) {
        // Fields shorter than two characters, such as a lone "#", are not substituted; a null
        // content becomes "" only on the substituting path.
        if (!StringUtils.isEmpty(field) && field.length() >= 2) {
            if (content == null) {
                return "";
            }
            // Removes every "#", e.g. "#age" becomes "age", the column name read from the row.
            String realFieldName = field.replaceAll("#", "");
            String strFieldValue = getStringFieldName(commonFieldSNameTypes,
                    realFieldName, row, dateFieldFormatMap, userDateFormat);
            // Table cells hold the bare placeholder, e.g. "#age", while titles and bodies write it
            // in brackets, e.g. "[#age]".
            if (isTable) {
                return commonReplaceAll(content, field, strFieldValue);
            } else {
                return commonReplaceAll(content, "\\[" + field + "\\]", strFieldValue);
            }
        } else {
            return content;
        }
    }

    /**
     * 获取字段值的显示文本
     *
     * @param commonFieldSNameTypes 字段与类型的映射
     * @param fieldName             字段名
     * @param row                   行数据
     * @param fieldFormatMap        字段格式
     * @param userDateFormat        用户日期格式
     * @return 字段值文本
     */
    public String getStringFieldName(Map<String, String> commonFieldSNameTypes, String fieldName, Row row,
                                     Map<String, MsgFieldFormatBo> fieldFormatMap, MsgUserDateFormatBo userDateFormat) {
        // The type lookup uses the "#"-prefixed key built in getAllFieldType; an unknown type
        // falls through to the generic branch at the end, and a null value gives "" in every
        // branch.
        String fieldType = commonFieldSNameTypes.get("#" + fieldName);
        String strFieldValue;
        if (DataTypeEnum.LONG.getDataTypeKey().equals(fieldType)) {
            Long lValue = row.getLong(fieldName);
            if (lValue == null) {
                strFieldValue = "";
            } else {
                strFieldValue = String.valueOf(lValue);
            }
        } else if (DataTypeEnum.STRING.getDataTypeKey().equals(fieldType)) {
            strFieldValue = row.getString(fieldName);
            if (strFieldValue == null) {
                strFieldValue = "";
            }
        } else if (DataTypeEnum.BOOLEAN.getDataTypeKey().equals(fieldType)) {
            Object bFiledValue = row.get(fieldName);
            if (bFiledValue == null) {
                strFieldValue = "";
            } else {
                strFieldValue = String.valueOf(bFiledValue);
            }
        } else if (DataTypeEnum.DATETIME.getDataTypeKey().equals(fieldType)) {
            Date dateFiledValue = row.getDate(fieldName);
            if (dateFiledValue == null) {
                strFieldValue = "";
            } else {
                // Date formats apply in this order: display format string, then mask, then the
                // user's date or date-time format by control type, then a fixed default.
                MsgFieldFormatBo formatBo = fieldFormatMap.get("#" + fieldName);
                if (formatBo == null) {
                    // With no format entry the value is shown as year-month-day, without any time.
                    strFieldValue = HRDateTimeUtils.format(dateFiledValue, "yyyy-MM-dd");
                } else {
                    String displayFormatString = formatBo.getDisplayFormatString();
                    String mask = formatBo.getMask();
                    String controlType = formatBo.getControlType();
                    if (HRStringUtils.isNotEmpty(displayFormatString)) {
                        try {
                            strFieldValue = HRDateTimeUtils.format(dateFiledValue, displayFormatString);
                            // The chosen pattern is written back into the shared format entry, so
                            // the entry records the last pattern used for this field.
                            formatBo.setDateShowFormatMask(displayFormatString);
                        } catch (Exception exception) {
                            log.error("getStringFieldName_format_date_error_", exception);
                            // If the display format cannot be applied, the value is shown unformatted
                            // (as in the branches below), and the format is still recorded as the mask.
                            strFieldValue = String.valueOf(dateFiledValue);
                            formatBo.setDateShowFormatMask(displayFormatString);
                        }
                    } else if (HRStringUtils.isNotEmpty(mask)) {
                        try {
                            mask = mask.replace("D", "d"); // 类似'Y-MM-D'的格式，D应该是d，但是维护了大写
                            strFieldValue = HRDateTimeUtils.format(dateFiledValue, mask);
                            formatBo.setDateShowFormatMask(mask);
                        } catch (Exception exception) {
                            log.error("getStringFieldName_format_date_error_", exception);
                            // When the mask cannot be applied, no pattern is recorded in the
                            // format entry.
                            strFieldValue = String.valueOf(dateFiledValue);
                        }
                    } else {
                        String userDateFormatStr = null;
                        // Only date and date-time controls map to a user format; other control
                        // types go to the fixed patterns below.
                        if (FieldControlType.DATE.getValue().equals(controlType)) {
                            userDateFormatStr = userDateFormat.getDateFormat();
                        } else if (FieldControlType.DATE_TIME.getValue().equals(controlType)) {
                            userDateFormatStr = userDateFormat.getDateTimeFormat();
                        }
                        if (HRStringUtils.isNotEmpty(userDateFormatStr)) {
                            try {
                                strFieldValue = HRDateTimeUtils.format(dateFiledValue, userDateFormatStr);
                                formatBo.setDateShowFormatMask(userDateFormatStr);
                            } catch (Exception exception) {
                                log.error("getStringFieldName_format_date_error_", exception);
                                strFieldValue = String.valueOf(dateFiledValue);
                            }
                        } else {
                            if (FieldControlType.DATE_TIME.getValue().equals(controlType)) {
                                // Without a user format, date-time controls show hours, minutes
                                // and seconds, and all other controls show the date only.
                                strFieldValue = HRDateTimeUtils.format(dateFiledValue, "yyyy-MM-dd HH:mm:ss");
                                formatBo.setDateShowFormatMask("yyyy-MM-dd HH:mm:ss");
                            } else {
                                strFieldValue = HRDateTimeUtils.format(dateFiledValue, "yyyy-MM-dd");
                                formatBo.setDateShowFormatMask("yyyy-MM-dd");
                            }
                        }
                    }
                }
            }
        } else if (DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(fieldType)) {
            BigDecimal bdFiledValue = row.getBigDecimal(fieldName);
            if (bdFiledValue == null) {
                strFieldValue = "";
            } else {
                // Rounds half up to the field's scale, e.g. 3.14159 with scale 2 gives 3.14;
                // without a format entry the scale is 10, so 1.5 shows as 1.5000000000.
                MsgFieldFormatBo fieldFormatBo = fieldFormatMap.get("#" + fieldName);
                if (fieldFormatBo != null) {
                    bdFiledValue = bdFiledValue.setScale(fieldFormatBo.getScale(), RoundingMode.HALF_UP);
                } else {
                    bdFiledValue = bdFiledValue.setScale(10, RoundingMode.HALF_UP);
                }
                // compareTo ignores scale, so 0.00 counts as zero; zero shows as "" only when a
                // format entry exists and disallows zero display.
                if (BigDecimal.ZERO.compareTo(bdFiledValue) == 0) {
                    if (fieldFormatBo != null && !fieldFormatBo.isZeroShow()) {
                        strFieldValue = "";
                    } else {
                        // toPlainString avoids exponent notation, e.g. 1E+3 shows as 1000.
                        strFieldValue = bdFiledValue.toPlainString();
                    }
                } else {
                    strFieldValue = bdFiledValue.toPlainString();
                }
            }
        } else if (DataTypeEnum.INTEGER.getDataTypeKey().equals(fieldType)) {
            Integer iFiledValue = row.getInteger(fieldName);
            MsgFieldFormatBo formatBo = fieldFormatMap.get("#" + fieldName);
            // An integer is read as a time of day only when its format entry marks a time control;
            // other integers print as plain numbers.
            if (formatBo != null && FieldControlType.TIME.getValue().equals(formatBo.getControlType())) {
                String mask = formatBo.getMask();
                String format;
                // The time pattern comes from the field mask first, then the user's time format,
                // then "HH:mm:ss".
                if (HRStringUtils.isNotEmpty(mask)) {
                    format = mask;
                } else {
                    if (HRStringUtils.isNotEmpty(userDateFormat.getTimeFormat())) {
                        format = userDateFormat.getTimeFormat();
                    } else {
                        format = "HH:mm:ss";
                    }
                }
                // 时间字段以当天秒数存储，-1 表示无值
                if (iFiledValue == null || iFiledValue == -1) {
                    strFieldValue = "";
                } else {
                    // Turns seconds since midnight into today's date at that time, e.g. 3600
                    // becomes 01:00:00 and 45000 becomes 12:30:00.
                    Date date = new DateTime().withTimeAtStartOfDay().withMillisOfDay(iFiledValue * 1000).toDate();
                    strFieldValue = HRDateTimeUtils.format(date, format);
                }
                // The time pattern is recorded even when the value itself is empty.
                formatBo.setDateShowFormatMask(format);

            } else {
                if (iFiledValue == null) {
                    strFieldValue = "";
                } else {
                    strFieldValue = String.valueOf(iFiledValue);
                }
            }
        } else if (DataTypeEnum.LOCALESTRING.getDataTypeKey().equals(fieldType)) {
            // A localized string shows the value for the current locale, taken from
            // getLocaleValue.
            ILocaleString oFiledValue = (ILocaleString) row.get(fieldName);
            if (oFiledValue == null) {
                strFieldValue = "";
            } else {
                strFieldValue = String.valueOf(oFiledValue.getLocaleValue());
            }
        } else {
            // Missing or unlisted types use the value's string form; a value whose string form is
            // empty gives "".
            Object objValue = row.get(fieldName);
            if (objValue != null && HRStringUtils.isNotEmpty(String.valueOf(objValue))) {
                strFieldValue = String.valueOf(objValue);
            } else {
                strFieldValue = "";
            }
        }
        return strFieldValue;
    }


    /**
     * 变量值替换
     *
     * @param content     消息内容
     * @param regex       字符串匹配，占位符 例如 #字段名称
     * @param replacement 字符串替换
     * @return String
     */
    public String commonReplaceAll(String content, String regex, String replacement) {
        // Empty content returns "" rather than null, so callers always get a string back.
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        // An empty pattern leaves the content unchanged; a null replacement becomes "", so the
        // placeholder is removed from the text.
        if (StringUtils.isEmpty(regex)) {
            return content;
        }
        if (replacement == null) {
            replacement = "";
        }
        try {
            // The regex is read as a pattern; the replacement is taken literally, so '$' and '\'
            // in a data value stay as they are. If the call throws, the error is logged and the
            // content is returned unchanged, with no placeholder replaced.
            content = content.replaceAll(regex, Matcher.quoteReplacement(replacement));
            return content;
        } catch (Exception ex) {
            log.error("HR warn parse message error! content,{},regex{},replacement{},message: {}",
                    content, regex, replacement, ex.getMessage());
            return content;
        }
    }
}
