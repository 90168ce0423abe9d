/*
 * Turns one early-warning run's message into a record for saving: the run log id, scheme id,
 * title, body and ending text, table header fields, table rows and receivers. The static
 * buildPersistBo reads the query fields, calculated fields and field formats from the context. It
 * then builds the header from the first non-empty table line and turns each line's values into
 * strings according to the matching header field's data or control type. Last, it looks up
 * receiver names by user id. Header and rows stay null when the message has no table lines, and
 * receivers stay null when it has no receiver ids.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

/**
 * <p> 消息持久化保存对象
 *
 */
public class MsgDataPersistBo {

    private static final Log LOGGER = LogFactory.getLog(MsgDataPersistBo.class);

    /**
     * Shared helper for the bos_user entity; here it serves only to look up receiver names by id.
     */
    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    /**
     * 执行日志标识
     */
    private String logId;

    /**
     * 方案标识
     */
    private long warnSchemeId;

    /**
     * 表头字段信息
     */
    private List<MsgDataHeadFieldBo> msgDataHeadFieldBos;

    /**
     * 表格行数据信息
     */
    private List<MsgDataRowBo> msgDataRowBos;

    /**
     * 消息接收人信息
     */
    private List<MsgDataReceiverBo> receiverBos;

    /**
     * 消息标题
     */
    private String msgTitle;

    /**
     * 消息主体
     */
    private String msgMain;

    /**
     * 消息结尾
     */
    private String msgEnd;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public long getWarnSchemeId() {
        return warnSchemeId;
    }

    public void setWarnSchemeId(long warnSchemeId) {
        this.warnSchemeId = warnSchemeId;
    }

    public List<MsgDataReceiverBo> getReceiverBos() {
        return receiverBos;
    }

    public void setReceiverBos(List<MsgDataReceiverBo> receiverBos) {
        this.receiverBos = receiverBos;
    }

    public List<MsgDataHeadFieldBo> getMsgDataHeadFieldBos() {
        return msgDataHeadFieldBos;
    }

    public void setMsgDataHeadFieldBos(List<MsgDataHeadFieldBo> msgDataHeadFieldBos) {
        this.msgDataHeadFieldBos = msgDataHeadFieldBos;
    }

    public List<MsgDataRowBo> getMsgDataRowBos() {
        return msgDataRowBos;
    }

    public void setMsgDataRowBos(List<MsgDataRowBo> msgDataRowBos) {
        this.msgDataRowBos = msgDataRowBos;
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

    /**
     * <p> 根据预警执行上下文创建消息落库数据对象，具体来说就是先构造表头数据，再填充行数据，执行方法前，不可传入空的 HRMessageInfo
     *
     */
    public static MsgDataPersistBo buildPersistBo(EarlyWarnContext context, HRMessageInfo messageInfo) {

        // The (x, y) -> y merge lets a later duplicate alias replace an earlier one; without a
        // merge function, toMap would throw on a duplicate key.
        List<QueryFieldCommonBo> queryFieldList = context.getQueryFieldList();
        Map<String, QueryFieldCommonBo> queryFieldCommonBoMap = queryFieldList.stream()
                .collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity(), (x, y) -> y));

        List<WarnCalFieldBo> calFieldList = context.getCalFieldList();

        // Same merge rule, keyed by field number; these entries are used only for aliases that are
        // missing from the query field map.
        Map<String, WarnCalFieldBo> warnCalFieldBoMap = calFieldList.stream()
                .collect(Collectors.toMap(WarnCalFieldBo::getFieldNumber, Function.identity(), (x, y) -> y));

        // Keyed by the raw table field name, with any "#" still present, unlike the two maps
        // above, which are looked up by the stripped alias.
        Map<String, MsgFieldFormatBo> fieldFormatBoMap = context.getFieldFormatBoMap();

        MsgDataPersistBo msgDataPersistBo = new MsgDataPersistBo();

        // 构建日志标识信息
        msgDataPersistBo.setLogId(String.valueOf(context.getEarlyWarnLogId()));

        // 构建方案标识信息
        msgDataPersistBo.setWarnSchemeId(Long.parseLong(String.valueOf(context.getWarnScheme().getPkValue())));

        // 构建消息标题和内容、结尾
        msgDataPersistBo.setMsgTitle(messageInfo.getTitle());
        msgDataPersistBo.setMsgMain(messageInfo.getMsgMain());
        msgDataPersistBo.setMsgEnd(messageInfo.getMsgEnd());

        // 构造表头数据和行数据
        List<List<MessageTableConfigBo>> msgTableLists = messageInfo.getMsgTableLists();
        // Header and rows are built only when the message has table lines; otherwise both fields
        // stay null.
        if (msgTableLists != null && !msgTableLists.isEmpty()) {
            // 1、构造表头信息
            List<MsgDataRowBo> rowDataBos = Lists.newArrayListWithExpectedSize(msgTableLists.size());

            // The first non-empty row gives the header fields and is also stored as a data row.
            for (int line = 0; line < msgTableLists.size(); line++) {
                // 首次进入开始构建表头信息（消息用的 MessageTableConfigBo 提供的表头信息填充不完整）
                if (msgDataPersistBo.getMsgDataHeadFieldBos() == null) {
                    // 默认采用第一行的配置作为表头信息
                    List<MessageTableConfigBo> messageHeadConfigBos = msgTableLists.get(line);
                    // A null or empty line leaves the header unset, so the next line is tried as
                    // the header source; the outer null check makes sure the header is built only
                    // once.
                    if (messageHeadConfigBos != null && !messageHeadConfigBos.isEmpty()) {

                        // 开始逐个构建表头字段信息
                        List<MsgDataHeadFieldBo> fieldBos = Lists.newArrayListWithExpectedSize(messageHeadConfigBos.size());

                        // Header fields keep the order of this line's entries, because the row
                        // loop below pairs the value at index i with header field i.
                        for (MessageTableConfigBo headConfigBo : messageHeadConfigBos) {
                            MsgDataHeadFieldBo msgDataHeadFieldBo = new MsgDataHeadFieldBo();
                            // Only the first "#" is removed, so "#name" gives the alias "name",
                            // which is then used as the key into the query and calculated field
                            // maps.
                            msgDataHeadFieldBo.setFieldAlias(headConfigBo.getFieldName().replaceFirst("#", ""));
                            msgDataHeadFieldBo.setFieldName(headConfigBo.getLineTitle());

                            // 填充基础信息
                            QueryFieldCommonBo queryFieldCommonBo = queryFieldCommonBoMap.get(msgDataHeadFieldBo.getFieldAlias());
                            // Query field metadata comes first; a calculated field supplies only
                            // the data type, and a field found in neither map is typed as string.
                            if (queryFieldCommonBo != null) {
                                msgDataHeadFieldBo.setDataType(queryFieldCommonBo.getValueType());
                                msgDataHeadFieldBo.setControlType(queryFieldCommonBo.getControlType());
                                msgDataHeadFieldBo.setComplexType(queryFieldCommonBo.getComplexType());
                                msgDataHeadFieldBo.setFieldPath(queryFieldCommonBo.getFieldPath());
                                msgDataHeadFieldBo.setEntityNumber(queryFieldCommonBo.getEntityNumber());
                                msgDataHeadFieldBo.setBaseDataNum(queryFieldCommonBo.getBaseDataNum());
                                if (HRStringUtils.isNotEmpty(queryFieldCommonBo.getEntityNumber())) {

                                    // For a field that belongs to an entity, the first match of
                                    // the entity number followed by a dot is removed, so entity
                                    // "a" with path "a.b" leaves "b".
                                    msgDataHeadFieldBo.setFieldPath(queryFieldCommonBo.getFieldPath()
                                            .replaceFirst(queryFieldCommonBo.getEntityNumber() + ".", ""));
                                }
                            } else {
                                WarnCalFieldBo warnCalFieldBo = warnCalFieldBoMap.get(msgDataHeadFieldBo.getFieldAlias());
                                if (warnCalFieldBo != null) {
                                    msgDataHeadFieldBo.setDataType(warnCalFieldBo.getValueType());
                                } else {
                                    msgDataHeadFieldBo.setDataType(DataTypeEnum.STRING.getDataTypeKey());
                                }
                            }

                            // 填充字段显示格式信息
                            MsgFieldFormatBo fieldFormatBo = fieldFormatBoMap.get(headConfigBo.getFieldName());
                            // Without a format entry, the header field keeps its defaults:
                            // precision 23, scale 10, empty mask and date formats, and zero not
                            // shown.
                            if (fieldFormatBo != null) {
                                msgDataHeadFieldBo.setPrecision(fieldFormatBo.getPrecision());
                                msgDataHeadFieldBo.setScale(fieldFormatBo.getScale());
                                msgDataHeadFieldBo.setMask(fieldFormatBo.getMask());
                                msgDataHeadFieldBo.setDisplayDateFormatString(fieldFormatBo.getDisplayFormatString());
                                msgDataHeadFieldBo.setDateShowFormatMask(fieldFormatBo.getDateShowFormatMask());
                                msgDataHeadFieldBo.setZeroShow(fieldFormatBo.isZeroShow());
                            }

                            fieldBos.add(msgDataHeadFieldBo);
                        }

                        LOGGER.info("setMsgDataHeadFieldBos_{}", fieldBos);
                        msgDataPersistBo.setMsgDataHeadFieldBos(fieldBos);
                    }
                }

                // 2、开始构建行数据
                List<MessageTableConfigBo> messageDataBos = msgTableLists.get(line);
                // A null line adds no row, while an empty line still adds a row with no columns.
                if (messageDataBos == null) {
                    continue;
                }

                // 拿到刚才构建好的表头字段信息
                List<MsgDataHeadFieldBo> msgDataHeadFieldBos = msgDataPersistBo.getMsgDataHeadFieldBos();
                MsgDataRowBo rowBo = new MsgDataRowBo();
                List<String> columnData = Lists.newArrayListWithExpectedSize(messageDataBos.size());

                LOGGER.info("messageDataBos_size_{}", messageDataBos.size());
                // 填充行数据
                for (int index = 0; index < messageDataBos.size(); index++) {
                    MessageTableConfigBo messageDataBo = messageDataBos.get(index);
                    // Values pair with header fields by position, so a line with more entries than
                    // the header throws IndexOutOfBoundsException.
                    MsgDataHeadFieldBo msgDataHeadFieldBo = msgDataHeadFieldBos.get(index);
                    String fieldValue = messageDataBo.getFieldValue();
                    // Checked in this order: the boolean data type, then the datetime data type,
                    // then the time control type; any other field keeps its display text
                    // unchanged.
                    if (DataTypeEnum.BOOLEAN.getDataTypeKey().equals(msgDataHeadFieldBo.getDataType())) {
                        // 如果构建的字段值为布尔类型，则要转换字符串结果
                        String yes = ResManager.loadKDString("是", "MsgDataPersistBo_0",
                                "hrmp-hrcs-warn-business", new Object[0]);

                        // A null value gives "false". Text equal to the localized "yes" or to the
                        // displayed "true" gives "true", and any other text gives "false".
                        if (fieldValue == null) {
                            fieldValue = "false";
                        } else {
                            fieldValue = String.valueOf(yes.equals(fieldValue) || "true".equals(fieldValue));
                        }
                    } else if (DataTypeEnum.DATETIME.getDataTypeKey().equals(msgDataHeadFieldBo.getDataType())) {
                        // 如果构建字段值为日期时间类型，转换成毫秒时间戳
                        Object originalValue = messageDataBo.getOriginalValue();
                        // Only a Date original is converted, so a Date 1500 ms after the epoch is
                        // stored as "1500"; any other original keeps the display text.
                        if (originalValue instanceof Date) {
                            fieldValue = String.valueOf(((Date) originalValue).getTime());
                        }
                    } else if (FieldControlType.TIME.getValue().equals(msgDataHeadFieldBo.getControlType())) {
                        // 如果构建字段值为时间类型，直接使用原始值
                        Object originalValue = messageDataBo.getOriginalValue();
                        // Only an Integer original replaces the display text; any other original
                        // leaves it as it is.
                        if (originalValue instanceof Integer) {
                            fieldValue = String.valueOf(originalValue);
                        }
                    }
                    columnData.add(fieldValue);
                }
                rowBo.setColumnData(columnData);
                // Each non-null line becomes one row, the header-source line included, so rows
                // line up one to one with the non-null table lines.
                rowDataBos.add(rowBo);
            }

            // 填充所有行数据
            msgDataPersistBo.setMsgDataRowBos(rowDataBos);
        }

        // 构建消息接收人信息
        List<Long> receiverUserIds = messageInfo.getReceiverUserIds();
        // With no receiver ids, the record is returned with receiverBos still null.
        if (receiverUserIds == null || receiverUserIds.isEmpty()) {
            return msgDataPersistBo;
        }
        // 过滤掉 null 值
        receiverUserIds.removeIf(Objects::isNull);
        //如果为0，过滤掉
        receiverUserIds.removeIf(id -> id==0L);
        // 查询消息接收人信息
        DynamicObject[] userDys = USER_HELPER.queryOriginalArray("id,name",
                new QFilter[]{new QFilter("id", "in", receiverUserIds)});
        // Maps each queried user's id to its name; toMap would throw on a duplicate id, and an id
        // with no matching user leaves a null name in the loop below.
        Map<Object, String> userMap = Arrays.stream(userDys)
                .collect(Collectors.toMap(dy -> dy.get("id"), dy -> dy.getString("name")));

        List<MsgDataReceiverBo> receiverBos = Lists.newArrayListWithExpectedSize(receiverUserIds.size());

        // Adds one receiver for each remaining id, in list order and duplicates included, with the
        // id stored as a string.
        for (Long receiverUserId : receiverUserIds) {
            MsgDataReceiverBo receiverBo = new MsgDataReceiverBo();
            receiverBo.setReceiverId(String.valueOf(receiverUserId));
            String userName = userMap.get(receiverUserId);
            receiverBo.setReceiverName(userName);
            receiverBos.add(receiverBo);
        }
        // 填充消息接收人信息
        msgDataPersistBo.setReceiverBos(receiverBos);

        return msgDataPersistBo;
    }

    @Override
    public String toString() {
        // Nested lists are printed through their elements' own toString methods.
        return "MsgDataPersistBo{" +
                "logId='" + logId + '\'' +
                ", warnSchemeId=" + warnSchemeId +
                ", msgDataHeadFieldBos=" + msgDataHeadFieldBos +
                ", msgDataRowBos=" + msgDataRowBos +
                ", receiverBos=" + receiverBos +
                ", msgTitle='" + msgTitle + '\'' +
                ", msgMain='" + msgMain + '\'' +
                ", msgEnd='" + msgEnd + '\'' +
                '}';
    }
}
