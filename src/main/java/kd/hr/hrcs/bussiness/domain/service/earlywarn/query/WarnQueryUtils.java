/*
 * Builds and runs a query for an early-warning scheme. It loads the scheme, its scene and the
 * scene's object template, then assembles join entities, query fields, entity relations and
 * calculated fields. Query fields whose entity is gone are pruned, and so are calculated fields
 * that point at them. Filters come from the template, the scene and the scheme's base condition,
 * and everything is packed into an HRComplexObjContext for ReportQueryService. Plugin-configured
 * calculated fields are moved out of the calculated-field list beforehand, and plugin columns are
 * mapped back afterwards. The public methods catch every exception and return an empty Optional or
 * 0 instead.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.ReportQueryService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.PluginFieldCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.WarnCalcFieldService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.query.function.PluginFieldAliasChangeFunction;
import kd.hr.hrcs.common.constants.earlywarn.WarnObjTplConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarnSceneFieldConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarnSchemeFieldConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarningConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarningSceneConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCommonConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnBaseConditionReturnVo;
import kd.hr.hrcs.common.util.earlywarn.WarnComplexObjTransferUtil;
import kd.hr.hrcs.common.util.earlywarn.WarnFilterUtils;

/**
 * 预警方案查询工具类
 *
 */
public class WarnQueryUtils implements WarningConstants, WarnObjTplConstants, WarnSceneFieldConstants,
		WarningSceneConstants, WarnSchemeFieldConstants {

	/**
	 * Shared logger; it also records the query context and each field removal, which helps trace a
	 * query that returns nothing.
	 */
	private static final Log LOGGER = LogFactory.getLog(WarnQueryUtils.class);
	/**
	 * Loads scheme records from the hrcs_warnscheme entity by primary key.
	 */
	private static final HRBaseServiceHelper SCHEME_HELPER = new HRBaseServiceHelper("hrcs_warnscheme");
	/**
	 * Reloads the scene's object template from hrcs_warnobjtpl so its datafilter is read from the
	 * loaded record.
	 */
	private static final HRBaseServiceHelper OBJ_TPL_HELPER = new HRBaseServiceHelper("hrcs_warnobjtpl");


	public static Optional<DataSet> queryDataByWarnSchemeId(long schemeId) {
		try {
			// Delegates with -1 for both start and limit, the same pair the count query passes to
			// the engine.
			return queryDataByWarnSchemeId(schemeId, -1, -1);
		} catch (Exception exception) {
			LOGGER.error("error:", exception);
			return Optional.empty();
		}
	}

	public static Optional<DataSet> queryDataByWarnSchemeId(long schemeId, int start, int limit) {
		try {
			// Passing false makes the context carry the scheme's sort fields.
			HRComplexObjContext context = buildWarnQueryContext(schemeId, false);
			LOGGER.info("queryDataByWarnSchemeId_WarnQuery_context_is={}", context);
			// 通用查询引擎查询数据
			DataSet dataSet = new ReportQueryService(context).queryDataSet(start, limit);
			// Plugin columns are passed through reconvertPluginFieldAlias before the data set is
			// returned.
			return Optional.of(reconvertPluginFieldAlias(dataSet, context));
		} catch (Exception exception) {
			LOGGER.error("error:", exception);
			return Optional.empty();
		}
	}

	@ExcludeFromJacocoGeneratedReport
	public static long queryDataCountByWarnSchemeId(long schemeId) {
		try {
			// Passing true skips sort setup. Any failure yields 0, so callers cannot tell an error
			// apart from an empty result.
			HRComplexObjContext context = buildWarnQueryContext(schemeId, true);
			LOGGER.info("queryDataCountByWarnSchemeId_WarnQuery_context_is={}", context);
			// 通用查询引擎查询数据
			return new ReportQueryService(context).queryDataCount(-1, -1);
		} catch (Exception exception) {
			LOGGER.error("error:", exception);
			return 0L;
		}
	}

	/**
	 * 通过schemeId构建通用查询引擎的查询上下文
	 * @param schemeId
	 * @param isCount 是否只查询数量，为true时不设置排序字段
	 * @return
	 */
	private static HRComplexObjContext buildWarnQueryContext(long schemeId, boolean isCount) {

		// load方案dy
		DynamicObject schemeDy = SCHEME_HELPER.loadSingle(schemeId);
		// A missing scheme is raised as KDBizException. The public callers catch it and turn it
		// into Optional.empty() or 0.
		if (schemeDy == null) {
			LOGGER.error("schemeId_get_null_DynamicObj");
			throw new KDBizException("schemeId get null DynamicObj");
		}
		DynamicObject sceneDy = schemeDy.getDynamicObject("warnscene");
		WarningSceneService sceneService = WarningSceneService.getInstance();
		WarnCalcFieldService calcFieldService = WarnCalcFieldService.getInstance();

		// 联接实体组装
		List<WarnJoinEntityBo> joinEntities = sceneService.queryAllJoinEntitiesAndAssemble(sceneDy);

		// 联接字段组装 若联接字段对应实体被删除 然后要去除这些字段
		List<WarnQueryFieldBo> queryFields = removeQueryFieldWithoutEntity(joinEntities,
				sceneService.queryAllQueryFieldsAndAssemble(sceneDy));

		// 实体关系组装
		List<WarnEntityRelationBo> entityRelations = sceneService.queryAllEntityRelationsAndAssemble(sceneDy);

		// 计算字段递归组装 若联接字段被去除 要去掉所有相关计算字段
		List<WarnCalFieldBo> calFieldBos = removeCalFieldWithoutQueryField(queryFields,
				calcFieldService.loadSceneAllFieldCalFieldsBySourceId(sceneDy));

		// The template reference held on the scene is only used for its primary key; the full
		// record is loaded on the next line.
		DynamicObject objTplDy = sceneDy.getDynamicObject("warnobjtpl");
		objTplDy = OBJ_TPL_HELPER.loadSingle(objTplDy.getPkValue());

		// 场景条件组装
		// 模型过滤条件
		String objDataFilter = objTplDy.getString("datafilter");
		// Filters are collected in this order: template data filter, scene data filter, then
		// scheme base condition. Each one is added only when it produced a non-null QFilter.
		List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(3);
		QFilter objTplDataQFilter = WarnQFilterBuildUtils.getWarnSceneQFilters(objDataFilter, joinEntities, queryFields);
		if (objTplDataQFilter != null) {
			qFilters.add(objTplDataQFilter);
		}

		// 场景数据过滤 数据过滤内容在预警场景的数据过滤中配置
		String dataFilterStr = sceneDy.getString("datafilter");
		QFilter dataQFilter = WarnQFilterBuildUtils.getWarnSceneQFilters(dataFilterStr, joinEntities, queryFields);
		if (dataQFilter != null) {
			qFilters.add(dataQFilter);
		}

		// 方案基本条件
		String commonConditionStr = sceneDy.getString("commoncondition");
		String baseConditionStr = schemeDy.getString("basecondition");
		// Must run before transferToComplexObjContext. It removes every calculated field with
		// confWay "2" from calFieldBos, so those fields reach the context only as plugin fields.
		List<PluginFieldCommonBo> pluginFields = getPluginFields(calFieldBos);
		setNewSchemeBaseConditionQFilterData(queryFields, qFilters, baseConditionStr, commonConditionStr);
		HRComplexObjContext context = WarnComplexObjTransferUtil.transferToComplexObjContext(joinEntities, queryFields,
				entityRelations, calFieldBos, qFilters, pluginFields);
		if (!isCount) {
			setSortFieldInfo(context, schemeDy);
		}
		return context;
	}

	/**
	 * 设置方案基本条件
	 * @param sceneId
	 * @param queryFields
	 * @param calFieldBos
	 * @param qFilters
	 * @param baseConditionStr
	 * @param pluginFields
	 */
	@ExcludeFromJacocoGeneratedReport
	private static void setSchemeBaseConditionQFilterData(long sceneId, List<WarnQueryFieldBo> queryFields,
			List<WarnCalFieldBo> calFieldBos, List<QFilter> qFilters, String baseConditionStr,
			List<PluginFieldCommonBo> pluginFields) {
		// Converts only a non-empty base condition string. The query fields are serialized to JSON
		// for the conversion, and a null result adds no filter.
		if (HRStringUtils.isNotEmpty(baseConditionStr)) {
			QFilter baseConditionQFilter = WarnFilterUtils.condition2QFilter4Warn(baseConditionStr,
					SerializationUtils.toJsonString(queryFields));

			if (baseConditionQFilter != null) {
				qFilters.add(baseConditionQFilter);
			}
		}
	}

	/**
	 * 设置方案基本条件
	 * @param queryFields
	 * @param qFilters
	 * @param baseConditionStr
	 * @param commonConditionStr
	 */
	private static void setNewSchemeBaseConditionQFilterData(List<WarnQueryFieldBo> queryFields,
			List<QFilter> qFilters, String baseConditionStr, String commonConditionStr) {
		// Both the scheme's base condition and the scene's common condition must be non-empty; if
		// either is empty, no base filter is added at all.
		if (HRStringUtils.isNotEmpty(baseConditionStr) && HRStringUtils.isNotEmpty(commonConditionStr)) {
			WarnBaseConditionReturnVo baseConditionInfo = SerializationUtils.fromJsonString(baseConditionStr,
					WarnBaseConditionReturnVo.class);
			List<WarnCommonConditionBo> commonConditions = JSONArray.parseArray(commonConditionStr,
					WarnCommonConditionBo.class);
			// Common conditions are keyed by their unique rule value; when two share a key, the
			// later one wins.
			Map<String, WarnCommonConditionBo> commonConditionMap = commonConditions.stream().collect(
					Collectors.toMap(WarnCommonConditionBo::getRuleValueUnique, Function.identity(),
							(oldValue, newValue) -> newValue));
			// Starts from the always-true "1=1" and ANDs each configured condition onto it. For
			// example, two conditions with select values give "1=1 AND c1 AND c2".
			QFilter baseQFilter = QFilter.of("1=1");
			List<WarnBaseConditionBo> baseConditionBos = baseConditionInfo.getBaseConditionBos();
			boolean addBaseQFilter = false;
			for (WarnBaseConditionBo baseConditionBo : baseConditionBos) {
				String selectValue = baseConditionBo.getSelectValue();
				if (HRStringUtils.isNotEmpty(selectValue)) {
					// The operator from the scene's matching common condition overwrites the one
					// on the scheme's condition object before conversion. Conditions without a
					// match keep their own operator.
					WarnCommonConditionBo commonConditionBo = commonConditionMap.get(baseConditionBo.getRuleValueUnique());
					if (null != commonConditionBo) {
						baseConditionBo.setOperator(commonConditionBo.getOperator());
					}
					addBaseQFilter = true;
					baseQFilter.and(WarnFilterUtils.condition2QFilter(baseConditionBo, queryFields,
							Lists.newArrayListWithExpectedSize(10)));
				}
			}
			// 有配置基本条件值的，才增加过滤条件
			if (addBaseQFilter) {
				// Reached only if at least one condition had a select value; otherwise the bare
				// "1=1" filter is dropped.
				qFilters.add(baseQFilter);
			}
		}
	}

	/**
	 * 设置排序字段信息
	 * @param context
	 * @param schemeDy
	 */
	private static void setSortFieldInfo(HRComplexObjContext context, DynamicObject schemeDy) {
		// Each message-table row names a field in "dataline" and an order in "seqrule".
		List<DynamicObject> schemeMsgTableDyList = WarnSchemeService.getSchemeMsgTableDyList(schemeDy.getPkValue());
		LOGGER.info("WarnQueryUtils_getSchemeMsgTableDyList_size_={}", schemeMsgTableDyList.size());
		if (!schemeMsgTableDyList.isEmpty()) {
			List<SortFieldInfo> sortFieldInfoList = Lists.newArrayListWithExpectedSize(schemeMsgTableDyList.size());
			// Sort fields must match an alias already in the context's field list; when aliases
			// are duplicated, the last field info wins.
			Map<String, HRComplexObjFieldInfo> fieldInfoMap = context.getComplexObjFieldInfoList()
					.stream().collect(Collectors.toMap(HRComplexObjFieldInfo::getAlias, Function.identity(),
							(oldValue, newValue) -> newValue));
			for (int rowIndex = 0; rowIndex < schemeMsgTableDyList.size(); rowIndex++) {
				DynamicObject tableRow = schemeMsgTableDyList.get(rowIndex);
				String dataLine = tableRow.getString("dataline");
				String seqLine = tableRow.getString("seqrule");
				// 1: 不排序, 2: 升序, 3: 降序
				if (!"1".equals(seqLine)) {
					if ("2".equals(seqLine) || "3".equals(seqLine)) {
						// Only the first "#" is removed, wherever it appears. For example,
						// "#emp.name" becomes "emp.name", which is then looked up in the alias
						// map.
						dataLine = dataLine.replaceFirst("#", "");
						HRComplexObjFieldInfo fieldInfo = fieldInfoMap.get(dataLine);
						if (null != fieldInfo) {
							SortFieldInfo sortFieldInfo = new SortFieldInfo();
							sortFieldInfo.setFieldAlias(dataLine);
							if ("2".equals(seqLine)) {
								sortFieldInfo.setSortord(SortFieldInfo.SORTORD_ASC);
							} else {
								sortFieldInfo.setSortord(SortFieldInfo.SORTORD_DESC);
							}
							sortFieldInfo.setDataType(fieldInfo.getDataType());
							sortFieldInfo.setDependSort(false);
							// The sequence is the row's index in the table, counting rows that
							// were skipped. For example, if row 0 is unsorted and row 1 is
							// ascending, the single entry gets seq 1.
							sortFieldInfo.setSeq(rowIndex);
							sortFieldInfoList.add(sortFieldInfo);
						} else {
							LOGGER.error("sort_field_is_not_in_query_field_error,fieldAlias={}", dataLine);
						}
					} else {
						LOGGER.error("sort_field_order_value_error,fieldAlias={},order={}", dataLine, seqLine);
					}
				}
			}
			// Set only when the table has rows; the list can still be empty if no row requested
			// sorting.
			context.setSortFieldInfoList(sortFieldInfoList);
		}
	}

	/*
	 * 1. 联接字段需要让引用实体字段随之去掉; 2. 需要获取出删除的字段
	 */
	@ExcludeFromJacocoGeneratedReport
	private static List<WarnQueryFieldBo> removeQueryFieldWithoutEntity(List<WarnJoinEntityBo> joinEntityBos,
			List<WarnQueryFieldBo> queryFieldBos) {
		// Edits the given list in place and returns that same list, so the list must support
		// Iterator.remove. A null or empty list is returned untouched.
		if (queryFieldBos != null && !queryFieldBos.isEmpty()) {
			Set<String> entityAliasSet = joinEntityBos.stream().map(JoinEntityCommonBo::getEntityAlias)
					.collect(Collectors.toSet());
			LOGGER.info("removeQueryFieldWithoutEntity_original_field_{}", queryFieldBos);
			Iterator<WarnQueryFieldBo> iterator = queryFieldBos.iterator();
			while (iterator.hasNext()) {
				WarnQueryFieldBo queryFieldBo = iterator.next();
				// A field is kept if its entity number is a join-entity alias, or failing that, if
				// the part of its alias before the first dot is one. For example, "emp.name"
				// survives when "emp" is a join alias.
				if (!entityAliasSet.contains(queryFieldBo.getEntityNumber())) {
					String entityAlias = queryFieldBo.getFieldAlias().split("\\.")[0];
					if (!entityAliasSet.contains(entityAlias)) {
						iterator.remove();
						LOGGER.info("removeQueryFieldWithoutEntity_remove_field_{}", queryFieldBo);
					}
				}
			}
			LOGGER.info("removeQueryFieldWithoutEntity_after_field_{}", queryFieldBos);
		}
		return queryFieldBos;
	}

	/*
	 * calFieldBos里面存在去除联接字段时, 有递归删除
	 */
	@ExcludeFromJacocoGeneratedReport
	private static List<WarnCalFieldBo> removeCalFieldWithoutQueryField(List<WarnQueryFieldBo> queryFieldBos,
			List<WarnCalFieldBo> calFieldBos) {
		if (calFieldBos != null && !calFieldBos.isEmpty()) {
			// Only aliases of query fields that survived removeQueryFieldWithoutEntity count as
			// available references.
			Set<String> queryFieldAliasSet = queryFieldBos.stream().map(QueryFieldCommonBo::getFieldAlias)
					.collect(Collectors.toSet());
			Iterator<WarnCalFieldBo> iterator = calFieldBos.iterator();
			while (iterator.hasNext()) {
				WarnCalFieldBo calFieldBo = iterator.next();
				removeCalFieldRefFieldError(iterator, calFieldBo, queryFieldAliasSet);
			}
		}
		return calFieldBos;
	}

	/*
	 * 若有去除的联接字段, 计算字段需要递归去除
	 */
	@ExcludeFromJacocoGeneratedReport
	private static boolean removeCalFieldRefFieldError(Iterator<WarnCalFieldBo> iterator,
			WarnCalFieldBo currentLevelCalFieldBo, Set<String> queryFieldAliasSet) {
		// Checks the field's direct entity-field references first, then recurses into the
		// calculated fields it references. Any missing alias at any depth removes the top-level
		// element through the shared iterator.
		List<String> refEntityFields = currentLevelCalFieldBo.getRefEntityFields();
		for (String refEntityField : refEntityFields) {
			if (!queryFieldAliasSet.contains(refEntityField)) {
				iterator.remove();
				// Returning at once matters: a second iterator.remove() for the same element would
				// throw IllegalStateException.
				return true;
			}
		}
		List<WarnCalFieldBo> refCalculateFields = currentLevelCalFieldBo.getRefCalculateFields();
		for (WarnCalFieldBo refCalculateField : refCalculateFields) {
			// A true result from a nested field propagates upward, so the outer field is removed
			// exactly once.
			if (removeCalFieldRefFieldError(iterator, refCalculateField, queryFieldAliasSet)) {
				return true;
			}
		}
		return false;
	}

	/*
	 *  计算字段有插件的进行组装并去除
	 */
	@ExcludeFromJacocoGeneratedReport
	private static List<PluginFieldCommonBo> getPluginFields(List<WarnCalFieldBo> calFieldBos) {
		if (calFieldBos != null && !calFieldBos.isEmpty()) {
			List<PluginFieldCommonBo> pluginFieldCommonBos = Lists.newArrayListWithExpectedSize(calFieldBos.size());
			Iterator<WarnCalFieldBo> iterator = calFieldBos.iterator();
			while (iterator.hasNext()) {
				WarnCalFieldBo calFieldBo = iterator.next();
				// Every confWay "2" entry is removed from calFieldBos, even when its service class
				// is invalid. Only valid ones become plugin fields; invalid ones are only logged.
				if ("2".equals(calFieldBo.getConfWay())) {
					String serviceClass = calFieldBo.getServiceClass();
					if (HRStringUtils.isNotEmpty(serviceClass)) {
						// The service class must split into exactly two dot-separated parts, the
						// app number and the service path. For example, "app.Svc" gives app "app"
						// and path "Svc", while "a.b.c" is rejected.
						String[] keys = serviceClass.split("\\.");
						if (keys.length == 2) {
							// An app number that resolves to no cloud number is logged, and no
							// plugin field is created.
							String cloudNumber = WarningSceneService.getInstance().getCloudNumByAppNum(keys[0]);
							if (HRStringUtils.isNotEmpty(cloudNumber)) {
								PluginFieldCommonBo pluginFieldCommonBo = new PluginFieldCommonBo();
								// The plugin alias is a fixed prefix plus the field number;
								// reconvertPluginFieldAlias later handles these columns.
								pluginFieldCommonBo.setFieldAlias("PLUGIN_FIELD_ALIAS_PREFIX_" + calFieldBo.getFieldNumber());
								pluginFieldCommonBo.setMService(true);
								pluginFieldCommonBo.setCloud(cloudNumber);
								pluginFieldCommonBo.setApp(keys[0]);
								pluginFieldCommonBo.setServicePath(keys[1]);
								pluginFieldCommonBo.setDataType(DataTypeEnum.of(calFieldBo.getValueType()));
								pluginFieldCommonBos.add(pluginFieldCommonBo);
							} else {
								LOGGER.warn("pluginField_serviceClass_appNum_error_{}", calFieldBo);
							}
						} else {
							LOGGER.warn("pluginField_serviceClass_is_error_{}", calFieldBo);
						}
					} else {
						LOGGER.warn("pluginField_serviceClass_is_empty_{}", calFieldBo);
					}
					iterator.remove();
				}
			}
			return pluginFieldCommonBos;
		}
		// With no calculated fields, a new empty list is returned, so the caller never receives
		// null.
		return Lists.newArrayListWithExpectedSize(0);
	}

	/*
	 *  插件字段换回确定的别名
	 */
	@ExcludeFromJacocoGeneratedReport
	private static DataSet reconvertPluginFieldAlias(DataSet dataSet, HRComplexObjContext context) {
		// Context fields whose type is "4" are treated as plugin fields.
		List<HRComplexObjFieldInfo> pluginFieldList = context.getComplexObjFieldInfoList()
				.stream().filter(field -> "4".equals(field.getFieldType()))
				.collect(Collectors.toList());
		// 是否有插件字段配置
		if (!pluginFieldList.isEmpty()) {
			// Each row is mapped through PluginFieldAliasChangeFunction, which receives the plugin
			// field infos and the current row metadata. Without plugin fields, the data set is
			// returned unchanged.
			dataSet = dataSet.map(new PluginFieldAliasChangeFunction(pluginFieldList, dataSet.getRowMeta()));
		}
		return dataSet;
	}
}
