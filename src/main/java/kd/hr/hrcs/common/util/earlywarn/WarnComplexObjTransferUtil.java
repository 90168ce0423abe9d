/*
 * Translates an early-warning scene's configuration into the generic query engine's context in one
 * static call. Joined entities are copied into a new list, and relations are grouped by
 * joined-entity alias into condition lists and join types. Query, calculated and plugin fields
 * then become column definitions in that order, and the filters are attached last. The private
 * helper builds each column from alias, path, data type and field-type code.
 */
package kd.hr.hrcs.common.util.earlywarn;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.PluginFieldCommonBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

/**
 * 预警场景配置转换为通用查询引擎的查询上下文。
 */
public class WarnComplexObjTransferUtil {
    /** 字段类型：查询字段 */
    private static final String FIELD_TYPE_QUERY = "1";
    /** 字段类型：计算字段 */
    private static final String FIELD_TYPE_CALCULATE = "2";
    /** 字段类型：插件字段 */
    private static final String FIELD_TYPE_PLUGIN = "4";

    private WarnComplexObjTransferUtil() {
    }

    /**
     * 构建查询上下文
     *
     * @param joinEntities    联接实体（含核心实体 type "main"）
     * @param queryFields     查询字段，列别名即字段别名
     * @param entityRelations 实体关系，关联条件和关联类型按关联实体别名归组
     * @param calFields       计算字段（已去除插件字段），列别名即字段编码
     * @param qFilters        过滤条件
     * @param pluginFields    插件字段，列别名即带前缀的别名，带插件服务
     * @return 查询上下文
     */
    public static HRComplexObjContext transferToComplexObjContext(List<WarnJoinEntityBo> joinEntities,
            List<WarnQueryFieldBo> queryFields, List<WarnEntityRelationBo> entityRelations,
            List<WarnCalFieldBo> calFields, List<QFilter> qFilters, List<PluginFieldCommonBo> pluginFields) {
        HRComplexObjContext context = new HRComplexObjContext();
        // 联接实体
        context.setJoinEntityList(Lists.newArrayList(joinEntities));

        // 关联条件和关联类型：key 为关联实体别名；同一关联实体的多条关系依次追加
        Map<String, List<JoinConditionBo>> joinConditionMap = Maps.newLinkedHashMap();
        Map<String, String> joinTypeMap = Maps.newHashMap();
        for (WarnEntityRelationBo relation : entityRelations) {
            // The first relation for an alias creates its list and later ones append, e.g. two
            // relations on alias "dept" with 1 and 2 conditions give one list of 3; a relation
            // whose condition list is null makes addAll throw.
            joinConditionMap.computeIfAbsent(relation.getJoinEntityAlias(), key -> Lists.newArrayList())
                    .addAll(relation.getConditions());
            // A plain put, so for repeated aliases the last relation's join type wins; this
            // HashMap keeps no order, unlike the linked condition map.
            joinTypeMap.put(relation.getJoinEntityAlias(), relation.getJoinType());
        }
        context.setJoinConditionMap(joinConditionMap);
        context.setJoinTypeMap(joinTypeMap);

        // 查询列
        List<HRComplexObjFieldInfo> fieldInfoList = Lists.newArrayList();
        for (WarnQueryFieldBo queryField : queryFields) {
            // Query columns use the field alias both as column alias and as field path.
            fieldInfoList.add(fieldInfo(queryField.getFieldAlias(), queryField.getFieldAlias(),
                    DataTypeEnum.of(queryField.getValueType()), FIELD_TYPE_QUERY));
        }
        for (WarnCalFieldBo calField : calFields) {
            // Calculated columns are aliased by field number and get a null path.
            fieldInfoList.add(fieldInfo(calField.getFieldNumber(), null, DataTypeEnum.of(calField.getValueType()),
                    FIELD_TYPE_CALCULATE));
        }
        for (PluginFieldCommonBo pluginField : pluginFields) {
            // Plugin fields already carry a DataTypeEnum, so no conversion is done; the service is
            // app and path joined by a dot, e.g. app "hrcs" and path "x.Y" give "hrcs.x.Y".
            HRComplexObjFieldInfo fieldInfo = fieldInfo(pluginField.getFieldAlias(), null, pluginField.getDataType(),
                    FIELD_TYPE_PLUGIN);
            // 插件服务：应用.服务路径
            fieldInfo.setPluginService(pluginField.getApp() + "." + pluginField.getServicePath());
            fieldInfoList.add(fieldInfo);
        }
        // Column order is query, then calculated, then plugin fields, each kept in input order.
        context.setComplexObjFieldInfoList(fieldInfoList);

        // 过滤条件
        context.setQFilterList(qFilters);
        return context;
    }

    /**
     * Sets only alias, path, data type and field-type code; other column properties keep their
     * defaults unless the caller sets them, as the plugin branch does.
     */
    private static HRComplexObjFieldInfo fieldInfo(String alias, String fieldPath, DataTypeEnum dataType,
            String fieldType) {
        HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo();
        fieldInfo.setAlias(alias);
        fieldInfo.setFieldPath(fieldPath);
        fieldInfo.setDataType(dataType);
        fieldInfo.setFieldType(fieldType);
        return fieldInfo;
    }
}
