/*
 * Gathers the fields of an early-warning scene and turns stored calculated-field records into
 * WarnCalFieldBo objects that point at each other. getAllEntityFieldsByTree builds a field tree
 * from the scene's join entities and query fields, buildEntityFieldList flattens such a tree into
 * maps, and getAllCalculateFields loads the scene's calculated fields by its id. assembleCalFields
 * converts every record first, indexes them and any referenced fields by id, and only then wires
 * each field's references. The two scene lookups return an empty list for a null scene and log and
 * return null on any exception.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.common.constants.earlywarn.WarnCalFieldConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

/**
 * 计算字段帮助类
 */
public class CalFieldHelper implements WarnCalFieldConstants {

    private static final Log LOG = LogFactory.getLog(CalFieldHelper.class);

    /**
     * 获取预警场景中所有实体的字段树结构
     *
     * @param warnScene 预警场景对象
     * @return 所有实体字段树列表
     */
    @ExcludeFromJacocoGeneratedReport
    public static List<FieldTreeNode> getAllEntityFieldsByTree(DynamicObject warnScene) {
        // Any exception from the services or the casts is logged and control falls to the final
        // return null, so callers must tell null (failure) apart from an empty list (no scene).
        try {
            if (warnScene == null) {
                return Collections.emptyList();
            }
            WarningSceneService warningSceneService = WarningSceneService.getInstance();
            // Each element of the service result is cast one by one; an element of another type
            // throws ClassCastException, which the catch below turns into a null result.
            List<JoinEntityCommonBo> warnJoinEntityBos = warningSceneService
                    .queryAllJoinEntitiesAndAssemble(warnScene).stream()
                    .map(join -> (JoinEntityCommonBo) join).collect(Collectors.toList());
            List<QueryFieldCommonBo> warnQueryFieldBos = warningSceneService
                    .queryWarnQueryFieldsAndAssemble(warnScene).stream()
                    .map(field -> (QueryFieldCommonBo) field).collect(Collectors.toList());
            FieldDefineService fieldDefineService = new FieldDefineService();
            // A new FieldDefineService is created on every call and receives both lists together
            // to build the tree.
            return fieldDefineService.getEntityAllFields(warnJoinEntityBos, warnQueryFieldBos);
        } catch (final Exception ex) {
            LOG.error("error:", ex);
        }
        return null;
    }

    /**
     * 获取预警场景中所有的计算字段
     *
     * @param warnSceneObj 预警场景对象
     * @return 所有计算字段对象列表
     */
    @ExcludeFromJacocoGeneratedReport
    public static List<WarnCalFieldBo> getAllCalculateFields(DynamicObject warnSceneObj) {
        try {
            if (warnSceneObj == null) {
                return Collections.emptyList();
            }
            // The scene's id column is the only key used for the load; the true flag is passed
            // through as given.
            long warnSceneId = warnSceneObj.getLong("id");
            WarnCalcFieldService expFieldService = WarnCalcFieldService.getInstance();
            return expFieldService.loadAllFieldCalFieldsBySourceIdForBo(warnSceneId, true);
        } catch (final Exception ex) {
            LOG.error("error:", ex);
        }
        return null;
    }

    /**
     * 拆分预警场景中的实体字段为列表
     *
     * @param treeNodeFields 实体字段树需要拆分的字段树列表
     * @param getSelect 是否只获取选中的字段
     * @return 拆分后的字段列表
     */
    @ExcludeFromJacocoGeneratedReport
    public static List<Map<String, Object>> buildEntityFieldList(List<FieldTreeNode> treeNodeFields,
                                                                 boolean getSelect) {
        List<Map<String, Object>> fields = Lists.newArrayListWithExpectedSize(10);
        // A null treeNodeFields or any failure partway through is logged, and whatever entries
        // were already collected are still returned.
        try {
            for (FieldTreeNode fieldTreeNode : treeNodeFields) {
                List<FieldTreeNode> children = fieldTreeNode.getChildren();
                // Only field nodes whose path does not end in ".id" become entries; a path such as
                // "person.id" is skipped while "person.name" is kept. A node that is a field is
                // never descended into, even when it has children.
                if (fieldTreeNode.getField() && !fieldTreeNode.getFieldPath().endsWith(".id")) {
                    if (getSelect) {
                        // “实体业务字段”值的部分，仅获取 isSelected = true 的字段
                        if (fieldTreeNode.getSelected() == null || !fieldTreeNode.getSelected()) {
                            continue;
                        }
                    }
                    // baseDataNum and enumEntityNum are added only when non-empty, so consumers
                    // must check that those keys exist.
                    Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(6);
                    fieldMap.put("fieldName", fieldTreeNode.getName());
                    fieldMap.put("fieldNumber", fieldTreeNode.getFieldAlias());
                    fieldMap.put("valueType", fieldTreeNode.getValueType());
                    if (HRStringUtils.isNotEmpty(fieldTreeNode.getBaseDataNum())) {
                        fieldMap.put("baseDataNum", fieldTreeNode.getBaseDataNum());
                    }
                    if (HRStringUtils.isNotEmpty(fieldTreeNode.getEnumEntityNum())) {
                        fieldMap.put("enumEntityNum", fieldTreeNode.getEnumEntityNum());
                    }
                    fieldMap.put("isSelected", fieldTreeNode.getSelected());
                    fields.add(fieldMap);
                } else {
                    if (children != null && !children.isEmpty()) {
                        // Each recursive call builds its own list, which is appended here, giving
                        // depth-first order; a failure inside a child is caught in that call, and
                        // its partial list is still added.
                        fields.addAll(buildEntityFieldList(children, getSelect));
                    }
                }
            }
        } catch (final Exception ex) {
            LOG.error("error:", ex);
        }
        return fields;
    }

    /**
     * 将计算字段对象转换为 WarnCalFieldBo 对象
     *
     * @param calFields 计算字段数组
     * @param refCalFieldBos 引用计算字段对象列表
     * @param edited 是否已编辑
     * @return 计算字段对象列表
     */
    @ExcludeFromJacocoGeneratedReport
    public static List<WarnCalFieldBo> assembleCalFields(DynamicObject[] calFields,
                                                         List<WarnCalFieldBo> refCalFieldBos, boolean edited) {
        // A null or empty array returns a new mutable empty list instead of null.
        if (calFields != null && calFields.length != 0) {
            List<WarnCalFieldBo> calFieldBoList = Lists.newArrayListWithCapacity(10);
            // 组装当前已有的计算字段对象
            for (DynamicObject calFieldDy : calFields) {
                calFieldBoList.add(assembleCalFieldBo(calFieldDy, edited));
            }
            // 构建ID-Object Map
            Map<String, WarnCalFieldBo> calFieldMap = calFieldBoList.stream()
                    .collect(Collectors.toMap(WarnCalFieldBo::getId, bo -> bo));
            // 引用的计算字段处理
            if (refCalFieldBos != null && !refCalFieldBos.isEmpty()) {
                // When a referenced field shares an id with a local one, the referenced object
                // replaces it in the map, so later lookups by that id return the referenced
                // object.
                calFieldMap.putAll(refCalFieldBos.stream()
                        .collect(Collectors.toMap(WarnCalFieldBo::getId, bo -> bo)));
            }
            // 组装引用关联
            for (DynamicObject calFieldDy : calFields) {
                assembleCalFieldRefCalField(calFieldDy, calFieldMap);
            }
            // Only the locally converted fields are returned, ordered by ascending index;
            // referenced fields serve solely as link targets.
            return calFieldBoList.stream().sorted(Comparator.comparing(WarnCalFieldBo::getIndex))
                    .collect(Collectors.toList());
        }
        return Lists.newArrayListWithExpectedSize(16);
    }

    /**
     * 组装计算字段的引用关系
     *
     * @param calFieldDy 计算字段对象
     * @param calFieldMap 计算字段对象Map集合
     */
    @ExcludeFromJacocoGeneratedReport
    private static void assembleCalFieldRefCalField(DynamicObject calFieldDy,
                                                    Map<String, WarnCalFieldBo> calFieldMap) {
        String calId = calFieldDy.getString("id");
        String calFieldNumber = calFieldDy.getString("number");
        DynamicObjectCollection refFieldEntry =
                calFieldDy.getDynamicObjectCollection("reffieldentry");
        List<WarnCalFieldBo> refCalFields =
                Lists.newArrayListWithCapacity(10);
        // Only rows of type "calfield" are linked here; "entityfield" rows are read in
        // assembleCalFieldBo.
        for (DynamicObject refFieldDy : refFieldEntry) {
            String refType = refFieldDy.getString("reftype");
            if (HRStringUtils.equals(refType, "calfield")) {
                DynamicObject refCalFieldDy = refFieldDy.getDynamicObject("refcalfield");
                // A calfield row without its referenced record is logged with a localized message
                // that names this field's number, and the row is skipped without failing the whole
                // assembly.
                if (refCalFieldDy == null) {
                    String tips = String.format(Locale.ROOT,
                            ResManager.loadKDString("计算字段%s的引用字段设置不正确，请重新创建该计算字段。",
                                    "WarnExpFieldService_1", "hrmp-hrcs-warn-business"),
                            calFieldNumber);
                    LOG.error(tips);
                    continue;
                }
                String refCalId = refCalFieldDy.getString("id");
                // The referenced object is found by id in the map; an id missing from the map
                // yields null, which is added to the list as it is.
                refCalFields.add(calFieldMap.get(refCalId));
            }
        }
        // This record's own id is always in the map, because assembleCalFields converted every
        // array element before calling this method.
        WarnCalFieldBo calFieldBo = calFieldMap.get(calId);
        // References are set on the object the map holds for this id, which is the referenced
        // replacement when ids overlap.
        calFieldBo.setRefCalculateFields(refCalFields);
    }

    /**
     * 将计算字段对象转换为 WarnCalFieldBo 对象
     *
     * @param calFieldDy 计算字段对象
     * @param edited 是否已编辑
     * @return 封装的计算字段对象
     */
    @ExcludeFromJacocoGeneratedReport
    private static WarnCalFieldBo assembleCalFieldBo(DynamicObject calFieldDy, boolean edited) {
        // The display name goes through AnalyseObjectUtil.getLocaleString, and the number is
        // passed straight from the record.
        WarnCalFieldBo calField = new WarnCalFieldBo(
                AnalyseObjectUtil.getLocaleString(calFieldDy.getLocaleString("name")),
                calFieldDy.getString("number"));
        calField.setId(calFieldDy.getString("id"));
        calField.setIndex(calFieldDy.getInt("index"));
        calField.setExpr(calFieldDy.getString("expr"));
        calField.setViewExpr(calFieldDy.getString("viewexpr"));
        calField.setType(calFieldDy.getString("type"));
        calField.setOrder(calFieldDy.getInt("order"));
        calField.setValueType(calFieldDy.getString("valuetype"));
        calField.setControlType(calFieldDy.getString("controltype"));
        calField.setConfWay(calFieldDy.getString("confway"));
        calField.setServiceClass(calFieldDy.getString("serviceclass"));
        // When edited is false, the stored isselected value is ignored and the field starts
        // unselected.
        if (!edited) {
            // 未编辑的字段将勾选状态进行重置
            calField.setSelected(false);
        } else {
            calField.setSelected(calFieldDy.getBoolean("isselected"));
        }
        String calMethod = calFieldDy.getString("calmethod");
        // A null or empty calmethod falls back to "normal", so every returned object has a
        // calculation method.
        if (HRStringUtils.isEmpty(calMethod)) {
            calMethod = "normal";
        }
        calField.setCalMethod(calMethod);
        calField.setHideField(calFieldDy.getBoolean("hidefield"));
        calField
                .setSource(calFieldDy.getString("source"));
        calField.setSourceId(calFieldDy.getString("sourceid"));
        DynamicObjectCollection refFieldEntry =
                calFieldDy.getDynamicObjectCollection("reffieldentry");
        List<String> refEntityFields =
                Lists.newArrayListWithCapacity(10);
        // Aliases of "entityfield" rows are kept in entry order; rows of any other type add
        // nothing here.
        for (DynamicObject refFieldDy : refFieldEntry) {
            String refType = refFieldDy.getString("reftype");
            String fieldAlias = "";
            if (HRStringUtils.equals(refType, "entityfield")) {
                fieldAlias = refFieldDy.getString("reffieldalias");
                refEntityFields.add(fieldAlias);
            }
        }
        calField.setRefEntityFields(refEntityFields);
        // The edited flag is stored on the object as well as deciding the selection reset above.
        calField.setEdited(edited);
        return calField;
    }
}
