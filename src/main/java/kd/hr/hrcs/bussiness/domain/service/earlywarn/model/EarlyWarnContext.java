/*
 * Holds the state of one early-warning run as a mutable set of values passed between processing
 * steps. The constructor fixes the scheme, scene, log id, join entities and query fields. Every
 * other field starts as null, zero or false and is filled in later through its setter; these
 * include the result DataSet and total, the receiver ids and groups, and the message-splitting
 * settings. Getters hand back the stored references themselves, so changing a returned list or map
 * changes the context seen by every holder.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

/**
 * 预警上下文信息
 */
@ExcludeFromJacocoGeneratedReport
public class EarlyWarnContext implements  Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 4674331292389545774L;

    /**
     * 预警方案
     */
    private DynamicObject warnScheme;

    /**
     * 预警场景
     */
    private DynamicObject warnScene;

    /**
     * 预警日志id
     */
    private long earlyWarnLogId;

    /**
     * 预警实体集合
     */
    private List<JoinEntityCommonBo> warnEntityList;

    /**
     * 计算字段
     */
    private List<WarnCalFieldBo> calFieldList;

    /**
     * 查询字段集合
     */
    private List<QueryFieldCommonBo> queryFieldList;

    /**
     * 预警结果DataSet
     */
    private DataSet dataSet;

    /**
     * 数据总条数
     */
    private Long total;

    /**
     * 接收对象集合
     */
    private List<Long> receiverUserIds;

    /**
     * 接收人字段查询结果
     */
    private List<ReceiverFieldResultBo> userRelationResult;

    /**
     * 角色下人员id映射，用在人员关系的分组中，识别主角色还是协助角色
     */
    private Map<String, List<Long>> userRoleMap;

    /**
     * 组内人员拆分（分为有人员拆分字段、和组内人员指定字段）
     * 主要场景：在消消息任务中，将一个人需要合并的生成一条消息。
     * 当未指定拆分字段时，就是非拆分模式，直接取第一个人的指定字段
     * 当指定拆分字段时，就是拆分模式，需要拆分
     * 当不指定拆分字段，也不指定指定字段时，那么拆分模式变为共享模式，此时指定字段从配置中或者其他地方获取，但是只有一个结果，多人共享
     * key为组信息
     * value为该组对应的人员的DataSet
     */
    private Map<Long, DataSet> groupReceiver;

    /**
     * 用于存储查询结果记录总条数
     */
    private int userCount;

    // *******************************************************************
    // 消息同步变量
    List<WarnUserDataBo> warnUserDataBoList;
    /**
     * Message objects built for the run; null until setHrMessageInfoList is called.
     */
    private List<HRMessageInfo> hrMessageInfoList;
    // *******消息拆分变量*******
    /**
     * 是否拆分
     * false：不拆分
     */
    private boolean isSplitMsg = false;
    // 消息内容
    private List<MessageContentConfigBo> msgContentConfigList;
    /**
     * Dimension by which messages are split; it is null until setSplitDimension runs and is read
     * back through getSplitDimension.
     */
    private String splitDimension;
    // 字段格式化
    private Map<String, MsgFieldFormatBo> fieldFormatBoMap;

    /**
     * Only the five core values are taken here, and the lists are stored as given rather than
     * copied, so the caller and the context share them.
     */
    public EarlyWarnContext(DynamicObject warnScheme, DynamicObject warnScene, long earlyWarnLogId, List<JoinEntityCommonBo> joinEntities, List<QueryFieldCommonBo> queryFields) {
        this.warnScheme = warnScheme;
        this.warnScene = warnScene;
        this.earlyWarnLogId = earlyWarnLogId;
        this.warnEntityList = joinEntities;
        this.queryFieldList = queryFields;
    }

    public DynamicObject getWarnScheme() {
        return warnScheme;
    }

    public void setWarnScheme(DynamicObject warnScheme) {
        this.warnScheme = warnScheme;
    }

    public DynamicObject getWarnScene() {
        return warnScene;
    }

    public void setWarnScene(DynamicObject warnScene) {
        this.warnScene = warnScene;
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }

    public void setEarlyWarnLogId(long earlyWarnLogId) {
        this.earlyWarnLogId = earlyWarnLogId;
    }

    /**
     * Returns the same list instance passed to the constructor unless setWarnEntityList has
     * replaced it.
     */
    public List<JoinEntityCommonBo> getWarnEntityList() {
        return warnEntityList;
    }

    public void setWarnEntityList(List<JoinEntityCommonBo> warnEntityList) {
        this.warnEntityList = warnEntityList;
    }

    public List<QueryFieldCommonBo> getQueryFieldList() {
        return queryFieldList;
    }

    public void setQueryFieldList(List<QueryFieldCommonBo> queryFieldList) {
        this.queryFieldList = queryFieldList;
    }

    /**
     * Returns the stored DataSet itself, or null if setDataSet has not run.
     */
    public DataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * The total is boxed, so it is null until setTotal is called; unboxing it to a long before
     * then throws NullPointerException.
     */
    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    /**
     * Returns null until setReceiverUserIds is called.
     */
    public List<Long> getReceiverUserIds() {
        return receiverUserIds;
    }

    public void setReceiverUserIds(List<Long> receiverUserIds) {
        this.receiverUserIds = receiverUserIds;
    }

    public List<HRMessageInfo> getHrMessageInfoList() {
        return hrMessageInfoList;
    }

    public void setHrMessageInfoList(List<HRMessageInfo> hrMessageInfoList) {
        this.hrMessageInfoList = hrMessageInfoList;
    }

    /**
     * Maps a group key to the DataSet of that group's receivers, replacing any earlier map as a
     * whole.
     */
    public void setGroupReceiver(Map<Long, DataSet> groupReceiver) {
        this.groupReceiver = groupReceiver;
    }

    public Map<Long, DataSet> getGroupReceiver() {
        return groupReceiver;
    }

    /**
     * Defaults to false, meaning messages are not split, until setSplitMsg changes it.
     */
    public boolean isSplitMsg() {
        return isSplitMsg;
    }

    public void setSplitMsg(boolean splitMsg) {
        isSplitMsg = splitMsg;
    }

    public String getSplitDimension() {
        return splitDimension;
    }

    public void setSplitDimension(String splitDimension) {
        this.splitDimension = splitDimension;
    }

    public List<MessageContentConfigBo> getMsgContentConfigList() {
        return msgContentConfigList;
    }

    public void setMsgContentConfigList(List<MessageContentConfigBo> msgContentConfigList) {
        this.msgContentConfigList = msgContentConfigList;
    }

    /**
     * Calculated fields are not set by the constructor, so this returns null until setCalFieldList
     * runs.
     */
    public List<WarnCalFieldBo> getCalFieldList() {
        return calFieldList;
    }

    public void setCalFieldList(List<WarnCalFieldBo> calFieldList) {
        this.calFieldList = calFieldList;
    }

    public List<ReceiverFieldResultBo> getUserRelationResult() {
        return userRelationResult;
    }

    public void setUserRelationResult(List<ReceiverFieldResultBo> userRelationResult) {
        this.userRelationResult = userRelationResult;
    }

    public Map<String, List<Long>> getUserRoleMap() {
        return userRoleMap;
    }

    public void setUserRoleMap(Map<String, List<Long>> userRoleMap) {
        this.userRoleMap = userRoleMap;
    }

    /**
     * The field behind this getter is package-private, so classes in the same package can also
     * replace it without the setter.
     */
    public List<WarnUserDataBo> getWarnUserDataBoList() {
        return warnUserDataBoList;
    }

    public void setWarnUserDataBoList(List<WarnUserDataBo> warnUserDataBoList) {
        this.warnUserDataBoList = warnUserDataBoList;
    }

    /**
     * The count is a primitive, so it reads 0 rather than null before setUserCount is called.
     */
    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Formatting rules keyed by field; null until setFieldFormatBoMap runs.
     */
    public Map<String, MsgFieldFormatBo> getFieldFormatBoMap() {
        return fieldFormatBoMap;
    }

    public void setFieldFormatBoMap(Map<String, MsgFieldFormatBo> fieldFormatBoMap) {
        this.fieldFormatBoMap = fieldFormatBoMap;
    }
}
