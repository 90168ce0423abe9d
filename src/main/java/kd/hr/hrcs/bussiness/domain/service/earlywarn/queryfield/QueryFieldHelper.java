/*
 * Turns stored query-field records into WarnQueryFieldBo objects. assembleQueryFields first loads
 * the display names of every referenced entity from bos_entityobject in one query. It then fills
 * one bo per record, deriving entity name, field number and base-data number and pk type one way
 * for virtual-entity fields and another way for other fields. Finally it removes duplicates by
 * field alias, preferring a record whose source is "warnscene". getFieldShortNumber supplies the
 * field number for non-virtual fields from entity metadata.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrcs.common.constants.earlywarn.WarnQueryFieldConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

@SuppressWarnings({"UnstableApiUsage", "AlibabaLowerCamelCaseVariableNaming", "AlibabaMethodTooLong", "AlibabaAvoidManuallyCreateThreadRule"})
@ExcludeFromJacocoGeneratedReport
public class QueryFieldHelper implements WarnQueryFieldConstants {
    private static final String META_NUMBER_BOS_ENTITY_OBJECT = "bos_entityobject";

    /**
     * 查询字段-装配业务对象
     */
    public static List<WarnQueryFieldBo> assembleQueryFields(List<DynamicObject> queryFieldList) {
        // 装配业务对象
        List<WarnQueryFieldBo> queryFields = Lists.newArrayListWithCapacity(queryFieldList.size());

        // 业务实体类型工具类
        MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();

        // 虚拟实体名称查询
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper(META_NUMBER_BOS_ENTITY_OBJECT);
        // A set makes each entity number appear once in the name query, however many fields share
        // it.
        Set<String> entityNums = queryFieldList.stream()
                .map(dy -> dy.getString("entitynumber"))
                .collect(Collectors.toSet());

        DynamicObjectCollection entityDys = entityHelper.queryOriginalCollection(
                String.join(",", "name", "number"),
                new QFilter[]{new QFilter("number", "in", entityNums)});
        // Collectors.toMap without a merge function throws IllegalStateException if two returned
        // rows have the same number.
        Map<String, String> entityNumMap = entityDys.stream().collect(
                Collectors.toMap(dy -> dy.getString("number"),
                        // 当前设计器会把实体的名称同步修改fieldName; 而创建虚拟实体后再修改实体名称并不会更新fieldName上的实体名称;以致这里加工查询字段是需要从动态表单获取实体名称
                        dy -> dy.getString("name")));

        for (DynamicObject queryFieldDy : queryFieldList) {
            WarnQueryFieldBo queryField = new WarnQueryFieldBo();
            queryField.setId(queryFieldDy.getString("id"));
            queryField.setSource(queryFieldDy.getString("source"));
            queryField.setSourceId(queryFieldDy.getString("sourceid"));
            queryField.setChangeShowName(queryFieldDy.getBoolean("ischangeshowname"));
            queryField.setEntityNumber(queryFieldDy.getString("entitynumber"));
            // 待定，虚拟实体还是从名称获取实体名称,
            String fieldAlias = queryFieldDy.getString("fieldalias");

            if (!queryField.isVirtualEntityField()) {
                // 定义字段，子实体名称需要动态获取
                String nameSuffix = "";
                // 此时,名称规则 实体的字段别名A的命名为：实体编码’.‘字段编码 ,，例：预警对象字段预警规则编号的字段别名：hrcs_warnrule.fid,当新增子实体后,名称规则 实体的字段别名A的命名为：实体编码_子实体关联实体某个基础资料的编码’.‘字段编码（前缀没变，中间是子实体关联实体某个基础资料的编码），形如：hrcs_warnrule第一条包含：预警基础信息子实体.fid
                if (fieldAlias.contains("δ")) {
                    // 截取子实体编码
                    nameSuffix = fieldAlias.substring(fieldAlias.indexOf('δ'), fieldAlias.indexOf('.'));
                }
                // The suffix runs from the 'δ' up to the first '.'. For example,
                // "hrcs_warnruleδabc.fid" gives "δabc", which is appended to the entity's current
                // name.
                String entityName = entityNumMap.get(queryField.getEntityNumber());
                entityName += nameSuffix;
                queryField.setEntityName(entityName);
            }

            // The locale value is reduced to a single string by AnalyseObjectUtil before it is
            // stored.
            OrmLocaleValue fieldName = queryFieldDy.getLocaleString("fieldname");
            queryField.setFieldName(AnalyseObjectUtil.getLocaleString(fieldName));
            queryField.setFieldAlias(fieldAlias);
            queryField.setFieldPath(queryFieldDy.getString("fieldpath"));
            String complexType = queryFieldDy.getString("complextype");
            queryField.setComplexType(complexType);

            // Virtual-entity fields use the whole alias as field number and take their base-data
            // entity from fieldPath, not from the entity number.
            if (queryField.isVirtualEntityField()) {
                queryField.setFieldNumber(queryField.getFieldAlias());
                // For base-data types, the first fieldPath segment serves as the entity number and
                // the full path as the alias for parsing.
                if (AnalyseObjectUtil.isBaseDataType(complexType)) {
                    Map<String, String> baseDataNumAndPkType = AnalyseObjectUtil.parseFieldAliasGetBaseDataNumAndPkType(
                            queryField.getFieldPath().split("\\.")[0], queryField.getFieldPath(), entityTypeUtil);
                    queryField.setBaseDataNum(baseDataNumAndPkType.get("baseDataNum"));
                    queryField.setBaseDataIdType(baseDataNumAndPkType.get("pkType"));
                } else {
                    // For other types, only the first segment is kept. For example, fieldPath
                    // "abc.name" gives baseDataNum "abc", and no pk type is set.
                    queryField.setBaseDataNum(queryField.getFieldPath().split("\\.")[0]);
                }
            } else {
                // Non-virtual fields get a shortened number, and they get base-data number and pk
                // type only when the type is base data.
                queryField.setFieldNumber(getFieldShortNumber(queryField.getEntityNumber(), fieldAlias, complexType));
                if (AnalyseObjectUtil.isBaseDataType(complexType)) {
                    // 如果当前字段是基础资料属性，获取基础资料编码和主键类型
                    Map<String, String> baseDataNumAndPkType = AnalyseObjectUtil.parseFieldAliasGetBaseDataNumAndPkType(
                            queryField.getEntityNumber(), fieldAlias, entityTypeUtil);
                    queryField.setBaseDataNum(baseDataNumAndPkType.get("baseDataNum"));
                    queryField.setBaseDataIdType(baseDataNumAndPkType.get("pkType"));
                }
            }

            queryField.setValueType(queryFieldDy.getString("valuetype"));
            queryField.setControlType(queryFieldDy.getString("controltype"));
            // Every assembled field is marked as selected.
            queryField.setSelectedField(Boolean.TRUE);
            queryFields.add(queryField);
        }

        // 去重并以场景为优先选择
        Map<String, WarnQueryFieldBo> fieldBoMap = queryFields.stream().collect(
                Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity(), (oldBo, newBo) -> {
                    // When two bos share an alias, a "warnscene" source wins. If neither or both
                    // come from warnscene, the one met first in the input is kept. For example, a
                    // scheme record followed by a scene record keeps the scene record.
                    if ("warnscene".equals(oldBo.getSource())) {
                        return oldBo;
                    } else if ("warnscene".equals(newBo.getSource())) {
                        return newBo;
                    } else {
                        return oldBo;
                    }
                }));

        // toMap collects into a HashMap by default, so the result order follows the map rather
        // than the input.
        return Lists.newArrayList(fieldBoMap.values());
    }

    /**
     * 获取字段简单编码
     * <pre>
     *     基础资料字段且别名含 '.' 时：
     *         若倒数第三段为基础资料属性，返回最后三段；否则返回最后两段
     *     其他情况：仅保留最后一段字段编码
     * </pre>
     *
     * @param entityNumber     实体编码
     * @param fieldAlias       字段别名
     * @param fieldComplexType 字段类型
     * @return 字段简单编码
     */
    private static String getFieldShortNumber(String entityNumber, String fieldAlias, String fieldComplexType) {
        // 当前字段为实体关联基础资料的字段,那么字段编码为名称规则中【实体编码 ’.‘ 子实体关联基础资料编码 ’.‘ 字段编码】格式中的字段编码
        if (AnalyseObjectUtil.isBaseDataType(fieldComplexType) && fieldAlias.contains(".")) {
            // Entity metadata is only loaded for base-data fields with a dotted alias.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            String[] split = fieldAlias.split("\\.");
            // Three or more segments allow a base-data field on the entity, a property inside it,
            // and a final field.
            if (split.length > 2) {
                // For example, "ent.dept.org.number" splits into four parts, and the third from
                // last is "dept".
                String parentFieldName = split[split.length - 3];
                IDataEntityProperty property = dataEntityType.getAllFields().get(parentFieldName);
                // If "dept" is a BasedataProp of the entity, the result is "dept.org.number".
                if (property instanceof BasedataProp) {
                    return split[split.length - 3] + '.' + split[split.length - 2] + '.' + split[split.length - 1];
                }
            }
            // Otherwise only the last two segments remain, so "ent.dept.org.number" gives
            // "org.number" and a two-part "ent.name" is returned whole.
            return split[split.length - 2] + '.' + split[split.length - 1];
        } else {
            // 仅保留最后段的字段编码
            return fieldAlias.substring(fieldAlias.lastIndexOf('.') + 1);
        }

    }

}
