/*
 * Turns the rows of a warning data set into receiver records for one relation. parseUsersList gets
 * the scene's query fields for the requested receiver aliases from WarningSceneService.
 * groupFields groups those aliases by base-data entity number (user, person, employee,
 * org-person). buildReceiverId then reads every row and collects the distinct Long ids per entity.
 * Each group goes to one of four abstract hooks that subclasses implement, and their results are
 * joined into one list. The data set is drained by iteration, so callers pass a data set they no
 * longer need to read.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;
import kd.hr.hrcs.common.constants.earlywarn.WarnPersonEntityNumEnum;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.model.earlywarn.ds.WarnDataRow;

@ExcludeFromJacocoGeneratedReport
public abstract class AbstractReceiverPreProcessor {

    /**
     * 人员信息转换（此处的id是personId）
     * @param personIdLList 人员id列表
     * @return 人员id相关对象列表
     */
    public abstract List<ReceiverFieldResultBo> processPersonTrans(List<ReceiverFieldResultBo> personIdLList);

    /**
     * 员工信息转换（此处的id是employeeId）
     * @param employeeIdLList 员工id列表
     * @return 员工id相关对象列表
     */
    public abstract List<ReceiverFieldResultBo> processEmployeeTrans(List<ReceiverFieldResultBo> employeeIdLList);

    /**
     * 用户实体（此处的id是userId）
     * @param userIdList 用户id列表
     * @return 用户id相关对象列表
     */
    public abstract List<ReceiverFieldResultBo> processSysUserTrans(List<ReceiverFieldResultBo> userIdList);

    /**
     * 员工人员中间表
     * @param depempIdList 员工人员表
     * @return depempIdList 员工人员表相关实体
     */
    public abstract List<ReceiverFieldResultBo> processDepempTrans(List<ReceiverFieldResultBo> depempIdList);

    /**
     * 接收人数据处理
     * 1、根据接收人字段，去场景获取查询字段list
     * 2、按基础资料类型对字段分组
     * 3、从数据集中取出各字段的id
     * 4、再分别进行userId系列/personId系列/employeeId系列/员工人员中间表的转换
     *
     * @param dataSet 数据集
     * @param dyWarnScene 预警场景
     * @param receiverFieldIds 接收人字段集合
     * @return 转换后的接收人列表
     */
    public List<ReceiverFieldResultBo> parseUsersList(DataSet dataSet, DynamicObject dyWarnScene, Set<String> receiverFieldIds) {
        // With no receiver field aliases there is nothing to resolve, so no scene lookup is made.
        if (CollectionUtils.isEmpty(receiverFieldIds)) {
            return Collections.emptyList();
        }
        if (dyWarnScene == null || CollectionUtils.isEmpty(receiverFieldIds)) {
            return Collections.emptyList();
        }
        // 获取接收人字段结果
        List<WarnQueryFieldBo> warnQueryFieldBoList =
                WarningSceneService.getInstance().querySceneQueryFieldsByFieldAliasAndAssemble(dyWarnScene, receiverFieldIds);
        if (CollectionUtils.isEmpty(warnQueryFieldBoList)) {
            return Collections.emptyList();
        }
        // groupFields drops null fields, fields with an empty alias or entity number, and fields
        // of any other base-data type. When nothing is left, an empty list is returned.
        Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField = groupFields(warnQueryFieldBoList);
        if (mapEntityNumberField == null || mapEntityNumberField.isEmpty()) {
            return Collections.emptyList();
        }
        // 从数据集中提取接收人id
        mapEntityNumberField = buildReceiverId(dataSet, mapEntityNumberField);

        // 根据实体进行转换
        List<ReceiverFieldResultBo> receiverFieldResultList = Lists.newArrayListWithCapacity(10);
        // 按基础资料类型分别转换
        for (Map.Entry<String, List<ReceiverFieldResultBo>> entry : mapEntityNumberField.entrySet()) {
            String entityNumber = entry.getKey();
            List<ReceiverFieldResultBo> receiverFieldResultBos = entry.getValue();
            if (CollectionUtils.isEmpty(receiverFieldResultBos)) {
                continue;
            }
            // Each entity number matches exactly one hook, and an entity matching none adds
            // nothing.
            if (WarnPersonEntityNumEnum.USER.getEntityNumber().equals(entityNumber)) {
                receiverFieldResultList.addAll(processSysUserTrans(receiverFieldResultBos));
                continue;
            }
            if (WarnPersonEntityNumEnum.PERSON.getEntityNumber().equals(entityNumber)) {
                receiverFieldResultList.addAll(processPersonTrans(receiverFieldResultBos));
                continue;
            }
            if (WarnPersonEntityNumEnum.EMPLOYEE.getEntityNumber().equals(entityNumber)) {
                receiverFieldResultList.addAll(processEmployeeTrans(receiverFieldResultBos));
                continue;
            }
            if (WarnPersonEntityNumEnum.ORG_PERSON.getEntityNumber().equals(entityNumber)) {
                receiverFieldResultList.addAll(processDepempTrans(receiverFieldResultBos));
            }
        }
        return receiverFieldResultList;
    }

    /**
     * 按字段的基础资料类型（用户、人员、员工、员工人员中间表）对接收人字段分组
     * @param warnQueryFieldBoList 查询字段集合
     * @return 分组后的结果Map，key 为基础资料类型， value为该基础资料下的所有查询字段集合
     */
    private Map<String, List<ReceiverFieldResultBo>> groupFields(List<WarnQueryFieldBo> warnQueryFieldBoList) {
        // Keys are entity numbers and values hold one record per field alias, with only the alias
        // set and no id yet.
        Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField = Maps.newHashMapWithExpectedSize(16);
        for (WarnQueryFieldBo warnQueryFieldBo : warnQueryFieldBoList) {
            if (warnQueryFieldBo == null) {
                continue;
            }
            String entityNumber = warnQueryFieldBo.getBaseDataNum();
            String fieldAlias = warnQueryFieldBo.getFieldAlias();
            if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(fieldAlias)) {
                continue;
            }
            // Each branch files the alias under the constant it matched, so only these four
            // base-data types are kept.
            if (WarnPersonEntityNumEnum.USER.getEntityNumber().equals(entityNumber)) {
                buildFieldMap(mapEntityNumberField, fieldAlias, WarnPersonEntityNumEnum.USER.getEntityNumber());
                continue;
            }
            if (WarnPersonEntityNumEnum.PERSON.getEntityNumber().equals(entityNumber)) {
                buildFieldMap(mapEntityNumberField, fieldAlias, WarnPersonEntityNumEnum.PERSON.getEntityNumber());
                continue;
            }
            if (WarnPersonEntityNumEnum.EMPLOYEE.getEntityNumber().equals(entityNumber)) {
                buildFieldMap(mapEntityNumberField, fieldAlias, WarnPersonEntityNumEnum.EMPLOYEE.getEntityNumber());
                continue;
            }
            if (WarnPersonEntityNumEnum.ORG_PERSON.getEntityNumber().equals(entityNumber)) {
                buildFieldMap(mapEntityNumberField, fieldAlias, WarnPersonEntityNumEnum.ORG_PERSON.getEntityNumber());
            }
        }
        return mapEntityNumberField;
    }

    /**
     * The list for a key is created on first use. An alias returned twice by the scene is added
     * twice, and buildReceiverId still stores each id only once per entity.
     */
    private void buildFieldMap(Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField,
                               String fieldAlias, String key) {
        List<ReceiverFieldResultBo> fieldList = mapEntityNumberField.get(key);
        if (fieldList == null) {
            fieldList = Lists.newArrayListWithExpectedSize(10);
            mapEntityNumberField.put(key, fieldList);
        }
        ReceiverFieldResultBo receiverFieldResultBo = new ReceiverFieldResultBo();
        receiverFieldResultBo.setFieldAlias(fieldAlias);
        fieldList.add(receiverFieldResultBo);
    }

    /**
     * 从数据集中提取各字段的id，封装到实体中
     * @param dataSet 数据集
     * @param mapEntityNumberField 实体分组后的字段
     * @return 按基础资料类型分组的id，存于filedId中
     */
    private Map<String, List<ReceiverFieldResultBo>> buildReceiverId(DataSet dataSet,
                                                                  Map<String, List<ReceiverFieldResultBo>> mapEntityNumberField) {
        // 读取数据集中的明细数据
        RowMeta rowMeta = dataSet.getRowMeta();
        // Every row is read into memory first, wrapped with the data set's row meta. The outer
        // loop runs over rows, so ids are collected row by row across all fields.
        List<Row> listRow = Lists.newArrayListWithExpectedSize(10);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            listRow.add(new WarnDataRow(rowMeta, row));
        }
        // The result is grouped per entity, not per field, so ids from different aliases of the
        // same entity share one list.
        Map<String, List<ReceiverFieldResultBo>> mapEntityNumberFieldId = Maps.newHashMapWithExpectedSize(mapEntityNumberField.size());
        for (Row row : listRow) {
            for (Map.Entry<String, List<ReceiverFieldResultBo>> entry : mapEntityNumberField.entrySet()) {
                for (ReceiverFieldResultBo receiverFieldResultBo : entry.getValue()) {
                    buildResultList(mapEntityNumberFieldId, row, entry.getKey(), receiverFieldResultBo.getFieldAlias());
                }
            }
        }
        return mapEntityNumberFieldId;
    }

    /**
     * 将行中字段的id转换为实体，并追加到对应的实体集合中，重复的id跳过
     * @param mapEntityNumberFieldId 按基础资料类型分组的结果
     * @param row 数据行
     * @param entityNumber 基础资料类型
     * @param fieldAlias 字段别名
     */
    private void buildResultList(Map<String, List<ReceiverFieldResultBo>> mapEntityNumberFieldId,
                                 Row row, String entityNumber, String fieldAlias) {
        // Only Long values count, and null or values of other types are ignored.
        Object obj = row.get(fieldAlias);
        if (obj instanceof Long) {
            Long id = (Long) obj;
            List<ReceiverFieldResultBo> receiverFieldResultBoList =
                    mapEntityNumberFieldId.get(entityNumber);
            if (receiverFieldResultBoList == null) {
                receiverFieldResultBoList = Lists.newArrayListWithExpectedSize(10);
                mapEntityNumberFieldId.put(entityNumber, receiverFieldResultBoList);
            } else {
                // Duplicates are checked across the whole entity list, so the first alias seen
                // keeps an id. If creator and approver both hold 5 in the user group, only
                // (creator, 5) is stored. The scan is linear, so the cost grows quadratically with
                // the number of distinct ids. Stored records always have an id set here.
                boolean exists = receiverFieldResultBoList.stream().anyMatch(e -> e.getFiledId().equals(id));
                if (exists) {
                    return;
                }
            }
            // 添加到对应存储结果
            ReceiverFieldResultBo receiverFieldResultRow = new ReceiverFieldResultBo();
            receiverFieldResultRow.setFieldAlias(fieldAlias);
            receiverFieldResultRow.setFiledId(id);
            receiverFieldResultBoList.add(receiverFieldResultRow);
        }
    }
}
