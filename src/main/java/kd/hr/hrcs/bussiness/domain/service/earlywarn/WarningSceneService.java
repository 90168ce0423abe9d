/*
 * Loads an early-warning scene's configuration and turns it into bo lists for callers. Join
 * entities, entity relations and query fields are stored with a source and sourceid; the "all"
 * methods load the records of the scene's warnobjtpl first, then the scene's own, and pass the
 * merged list to JoinEntityHelper, EntityRelHelper or QueryFieldHelper. Other methods read query
 * and calculated fields back from a form's page cache and attach combo item JSON to query field
 * bos. Others collect the aliases that calculated fields of the scene's schemes refer to, and list
 * Yunzhijia public accounts from the message channel setup. The lazily built singleton's only
 * state is four final entity helpers, set in the constructor.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.WarnCalcFieldService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.entityrel.EntityRelHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.joinentity.JoinEntityHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.YzjPublicNumInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield.QueryFieldHelper;
import kd.hr.hrcs.common.constants.earlywarn.WarnSceneFieldConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarningSceneConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

/**
 * @Description 预警场景服务
 */
@ExcludeFromJacocoGeneratedReport
public class WarningSceneService implements WarnSceneFieldConstants, WarningSceneConstants {

	private static final Log LOG = LogFactory.getLog(WarningSceneService.class);
	/**
	 * Marked volatile so that getInstance's double-checked locking never gives another thread a
	 * reference to a half-built instance.
	 */
	private static volatile WarningSceneService service = null;

	private final HRBaseServiceHelper sceneHelper;
	private final HRBaseServiceHelper joinEntityHelper;
	private final HRBaseServiceHelper queryFieldHelper;
	private final HRBaseServiceHelper entityRelationHelper;

	public WarningSceneService() {
		// Each helper is bound to one entity, so the loaders below differ only in helper and
		// filters.
		this.sceneHelper = new HRBaseServiceHelper("hrcs_warnscene");
		this.joinEntityHelper = new HRBaseServiceHelper("hrcs_warnscenejoinentity");
		this.queryFieldHelper = new HRBaseServiceHelper("hrcs_warnscenequeryfield");
		this.entityRelationHelper = new HRBaseServiceHelper("hrcs_warnsceneentityrel");
	}

	// DCL -- 单例
	public static WarningSceneService getInstance() {
		// The first check skips the lock once the instance exists; the second, inside the lock,
		// stops two threads that both saw null from each building one.
		if (service == null) {
			synchronized (WarningSceneService.class) {
				if (service == null) {
					service = new WarningSceneService();
				}
			}
		}
		return service;
	}

	/**
	 * 查询场景单据
	 *
	 * @param sceneId
	 * @return
	 */
	public DynamicObject loadSceneDyById(Object sceneId) {
		return sceneHelper.loadSingle(sceneId);
	}

	/**
	 * 通过应用编码获取所属云编码
	 *
	 * @param appNum
	 * @return
	 */
	public String getCloudNumByAppNum(String appNum) {
		// Two BOS service calls chain the lookup: app number to app id, then app id to the cloud
		// record.
		String appId = (String) DispatchServiceHelper.invokeBOSService("bos", "BizAppService", "getAppIdByAppNumber",
				new Object[]{appNum});
		DynamicObject dynamicObject = (DynamicObject) DispatchServiceHelper.invokeBOSService("bos",
				"BizCloudService", "getBizCloudByAppID", new Object[]{appId});
		if (Objects.nonNull(dynamicObject)) {
			// Locale.ROOT keeps the lowercasing independent of the server's default locale; when
			// no cloud record comes back the caller gets an empty string, not null.
			return dynamicObject.getString("number").toLowerCase(Locale.ROOT);
		} else {
			return "";
		}
	}

	/**
	 * 查询实体单据上配置的跨实体关联配置
	 *
	 * @param warnObjTplId 预警实体id
	 * @return 跨实体关联配置dynamic
	 */
	public DynamicObject[] loadObjTplJoinEntities(Object warnObjTplId) {
		// Template join entities are picked by sourceid plus the iscore flag, with no source
		// condition, unlike the other loaders here.
		final QFilter[] qFilters = {new QFilter("sourceid", QCP.equals, warnObjTplId),
				new QFilter("iscore", QCP.equals, Boolean.TRUE)};
		return joinEntityHelper.loadDynamicObjectArray(qFilters);
	}

	/**
	 * 查询预警场景配置的跨实体关联配置
	 *
	 * @param warnSceneId 预警场景id
	 * @return 跨实体关联配置dynamic
	 */
	public DynamicObject[] loadSceneJoinEntities(Object warnSceneId) {
		// Scene records share the table with template records, so source "warnscene" is needed to
		// keep a scene id from matching a template row with the same id.
		final QFilter[] qFilters = {new QFilter("source", QCP.equals, "warnscene"), new QFilter("sourceid", QCP.equals, warnSceneId)};
		return joinEntityHelper.loadDynamicObjectArray(qFilters);
	}

	/**
	 * 查询实体单据上配置的跨实体关联点配置
	 *
	 * @param warnObjTplId 预警实体id
	 * @return 跨实体关联点dynamic
	 */
	public DynamicObject[] loadObjTplEntityRelations(Object warnObjTplId) {
		// Same source-plus-sourceid pattern as the scene loaders, with source "warnobjtpl".
		final QFilter[] qFilters = {new QFilter("source", QCP.equals, "warnobjtpl"), new QFilter("sourceid", QCP.equals, warnObjTplId)};
		return entityRelationHelper.loadDynamicObjectArray(qFilters);
	}

	/**
	 * 查询预警场景配置的跨实体关联点配置
	 *
	 * @param warnSceneId 预警场景id
	 * @return 跨实体关联点dynamic
	 */
	public DynamicObject[] loadSceneEntityRelations(Object warnSceneId) {
		final QFilter[] qFilters = {new QFilter("source", QCP.equals, "warnscene"), new QFilter("sourceid", QCP.equals, warnSceneId)};
		return entityRelationHelper.loadDynamicObjectArray(qFilters);
	}


	/**
	 * 按字段别名查询所有的查询字段配置（实体+场景的查询字段）
	 *
	 * @param sceneDy
	 * @param fieldAliasSet
	 * @return List<DynamicObject>
	 */
	public List<DynamicObject> loadAllQueryFieldsByFieldAlias(DynamicObject sceneDy, Set<String> fieldAliasSet) {
		// The scene must reference a warnobjtpl; template fields come first in the list, then
		// scene fields, and entries with the same alias in both are kept.
		final List<DynamicObject> allQueryFields = Lists.newArrayListWithExpectedSize(10);
		final DynamicObject objTplDy = sceneDy.getDynamicObject("warnobjtpl");
		allQueryFields.addAll(Arrays.asList(loadObjTplQueryFieldsByFieldAlias(objTplDy.getPkValue(), fieldAliasSet)));
		allQueryFields.addAll(Arrays.asList(loadSceneQueryFieldsByFieldAlias(sceneDy.getPkValue(), fieldAliasSet)));
		return allQueryFields;
	}

	/**
	 * 按字段别名查询实体配置的查询字段
	 *
	 * @param objTplId
	 * @param fieldAliasSet
	 * @return DynamicObjects
	 */
	public DynamicObject[] loadObjTplQueryFieldsByFieldAlias(Object objTplId, Set<String> fieldAliasSet) {
		final List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
		qFilters.add(new QFilter("source", QCP.equals, "warnobjtpl"));
		qFilters.add(new QFilter("sourceid", QCP.equals, objTplId));
		// A null or empty alias set adds no alias condition, so every query field of the source is
		// loaded rather than none.
		if (fieldAliasSet != null && !fieldAliasSet.isEmpty()) {
			qFilters.add(new QFilter("fieldalias", QCP.in, fieldAliasSet));
		}
		return queryFieldHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
	}

	/**
	 * 按字段别名查询场景配置的查询字段
	 *
	 * @param sceneId
	 * @param fieldAliasSet
	 * @return DynamicObjects
	 */
	public DynamicObject[] loadSceneQueryFieldsByFieldAlias(Object sceneId, Set<String> fieldAliasSet) {
		final List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
		qFilters.add(new QFilter("source", QCP.equals, "warnscene"));
		qFilters.add(new QFilter("sourceid", QCP.equals, sceneId));
		// Same rule as the template loader: an empty alias set means no filtering by alias.
		if (fieldAliasSet != null && !fieldAliasSet.isEmpty()) {
			qFilters.add(new QFilter("fieldalias", QCP.in, fieldAliasSet));
		}
		return queryFieldHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
	}

	/**
	 * 查询所有的查询字段配置（实体+场景的查询字段）
	 *
	 * @param sceneDy
	 * @return List<DynamicObject>
	 */
	public List<DynamicObject> loadAllQueryFields(DynamicObject sceneDy) {
		// Passing null as the alias set makes the loaders return every query field of the template
		// and the scene.
		return loadAllQueryFieldsByFieldAlias(sceneDy, null);
	}

	/**
	 * 查询所有的跨实体关联配置并且组装bo
	 *
	 * @param sceneDy
	 * @return
	 */
	public List<WarnJoinEntityBo> queryAllJoinEntitiesAndAssemble(DynamicObject sceneDy) {
		final List<DynamicObject> allJoinEntityList = Lists.newArrayListWithExpectedSize(10);
		// Template join entities are added before scene ones, and this order is what
		// JoinEntityHelper receives.
		allJoinEntityList.addAll(Arrays.asList(loadObjTplJoinEntities(sceneDy.getDynamicObject("warnobjtpl").getPkValue())));
		allJoinEntityList.addAll(Arrays.asList(loadSceneJoinEntities(sceneDy.getPkValue())));
		return JoinEntityHelper.assembleJoinEntities(allJoinEntityList);
	}

	/**
	 * 查询所有的跨实体关联点配置并且组装bo
	 *
	 * @param sceneDy
	 * @return
	 */
	public List<WarnEntityRelationBo> queryAllEntityRelationsAndAssemble(DynamicObject sceneDy) {
		final List<DynamicObject> allEntityRelList = Lists.newArrayListWithExpectedSize(10);
		// Same template-then-scene order as the join entities, for the relation points.
		allEntityRelList.addAll(Arrays.asList(loadObjTplEntityRelations(sceneDy.getDynamicObject("warnobjtpl").getPkValue())));
		allEntityRelList.addAll(Arrays.asList(loadSceneEntityRelations(sceneDy.getPkValue())));
		return EntityRelHelper.assembleEntityRelations(allEntityRelList);
	}

	/**
	 * 按字段别名查询所有的查询字段配置（实体+场景的查询字段）并且组装bo
	 *
	 * @param sceneDy
	 * @param fieldAliasSet
	 * @return List<WarnQueryFieldBo>
	 */
	public List<WarnQueryFieldBo> queryAllQueryFieldsByFieldAliasAndAssemble(DynamicObject sceneDy,
			Set<String> fieldAliasSet) {
		return QueryFieldHelper.assembleQueryFields(loadAllQueryFieldsByFieldAlias(sceneDy, fieldAliasSet));
	}

	/**
	 * 按字段别名查询预警场景配置的查询字段并且组装bo
	 *
	 * @param sceneDy
	 * @param fieldAliasSet
	 * @return List<WarnQueryFieldBo>
	 */
	public List<WarnQueryFieldBo> querySceneQueryFieldsByFieldAliasAndAssemble(DynamicObject sceneDy,
			Set<String> fieldAliasSet) {
		// Only the scene's own query fields are loaded; the template's are left out, and the scene
		// id is read from its "id" property.
		return QueryFieldHelper.assembleQueryFields(
				Lists.newArrayList(loadSceneQueryFieldsByFieldAlias(sceneDy.getLong("id"), fieldAliasSet)));
	}

	/**
	 * 查询所有的查询字段配置（实体+场景的查询字段）并且组装bo
	 *
	 * @param sceneDy
	 * @return List<WarnQueryFieldBo>
	 */
	public List<WarnQueryFieldBo> queryAllQueryFieldsAndAssemble(DynamicObject sceneDy) {
		return QueryFieldHelper.assembleQueryFields(loadAllQueryFields(sceneDy));
	}


	/**
	 * 查询预警场景配置的查询字段并且组装bo
	 *
	 * @param sceneDy
	 * @return List<WarnQueryFieldBo>
	 */
	public List<WarnQueryFieldBo> queryWarnQueryFieldsAndAssemble(DynamicObject sceneDy) {

		// The null alias set loads all of the scene's query fields.
		DynamicObject[] queryFieldLoads = loadSceneQueryFieldsByFieldAlias(sceneDy.getLong("id"),null);

		return	QueryFieldHelper.assembleQueryFields(Arrays.asList(queryFieldLoads));

	}


	/**
	 * 删除预警场景 计算字段被引用缓存
	 *
	 * @param warnSceneId
	 */
	public void removeRefBySchemeFieldAliasCache(Long warnSceneId) {
		// A null or zero id has no cache entry, so nothing is removed; otherwise the key is the
		// prefix plus the id, e.g. id 123 gives "WarnSceneFieldRefByScheme#123".
		if (warnSceneId == null || warnSceneId == 0) {
			return;
		}

		IAppCache appCache = AppCache.get("hrcs");
		appCache.remove("WarnSceneFieldRefByScheme#" + warnSceneId);
	}


	/**
	 * 获取预警场景 计算字段被实体或者其他计算字段引用的信息
	 *
	 * @param warnSceneId
	 * @return Set<String> 实体或者计算字段的编码
	 */
	public Set<String> getRefBySchemeFieldAliasCollection(Long warnSceneId) {
		Set<String> refFields = Sets.newHashSetWithExpectedSize(16);
		// Null or zero ids yield an empty set without a query; other ids go straight to the
		// database lookup below and no cache is read here.
		if (warnSceneId == null || warnSceneId == 0) {
			return refFields;
		}

		return getRefBySchemeFieldAliasList(warnSceneId);

	}


	/**
	 * 获取预警场景 计算字段被实体或者其他计算字段引用的信息
	 *
	 * @param warnSceneId
	 * @return Set<String> 实体或者计算字段的编码
	 */
	public Set<String> getRefBySchemeFieldAliasList(Long warnSceneId) {

		Set<String> aliasSet = Sets.newHashSetWithExpectedSize(16);
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_warnscheme");
		// Only the ids of the schemes matter below; the other selected columns are not used.
		DynamicObject[] schemeDys = helper.query("id,number, basecondition",
				new QFilter[]{new QFilter("warnscene", QCP.equals, warnSceneId)});
		// A scene that no scheme uses has no calculated fields to scan, so the empty set is
		// returned.
		if (schemeDys == null || schemeDys.length == 0) {
			return aliasSet;
		}
		// Calculated fields are loaded for all schemes at once by their primary keys, not scheme
		// by scheme.
		Object[] schemeIds = Arrays.stream(schemeDys).map(DataEntityBase::getPkValue).toArray();
		// 查询场景下所有预警方案的计算字段
		DynamicObject[] calFieldDys = WarnCalcFieldService.getInstance().loadCalFieldByWarnSchemeIds(schemeIds);
		for (DynamicObject calFieldDy : calFieldDys) {
			DynamicObjectCollection refFieldEntry = calFieldDy
					.getDynamicObjectCollection("reffieldentry");
			for (DynamicObject refFieldDy : refFieldEntry) {
				String refType = refFieldDy.getString("reftype");
				// An entityfield reference contributes its stored alias; a calfield reference
				// contributes the number of the calculated field it points to; other ref types are
				// skipped, and the set drops repeats across schemes.
				if (HRStringUtils.equals(refType, "entityfield")) {
					aliasSet.add(refFieldDy.getString("reffieldalias"));
				} else if (HRStringUtils.equals(refType, "calfield")) {
					aliasSet.add(refFieldDy.getDynamicObject("refcalfield").getString("number"));
				}
			}
		}
		return aliasSet;
	}

	/**
	 * 判断预警场景是否被预警方案引用
	 *
	 * @param warnSceneId
	 * @return true为被引用
	 */
	public boolean isWarnObjRefByScheme(Object warnSceneId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_warnscheme");
		// True as soon as any scheme has this scene as its warnscene.
		return helper
				.isExists(new QFilter("warnscene", QCP.equals, warnSceneId));
	}


	/**
	 * 获取pagecache中的查询字段
	 *
	 * @param formView
	 * @param removeIdFields 是否移除id字段
	 * @return List<WarnQueryFieldBo> 查询字段
	 */
	public List<WarnQueryFieldBo> getCacheQueryFields(IFormView formView, boolean removeIdFields) {
		String queryFieldsStr = formView.getPageCache().get("queryFields");
		// When the "queryFields" cache entry is missing or empty the result is
		// Collections.emptyList, which is immutable, so callers must not add to it.
		List<WarnQueryFieldBo> queryFields = Collections.emptyList();
		if (HRStringUtils.isNotEmpty(queryFieldsStr)) {
			queryFields = JSON.parseArray(queryFieldsStr, WarnQueryFieldBo.class);
			if (removeIdFields) {
				// 去除associateId
				queryFields.removeIf(field -> field.getFieldPath().endsWith(".id"));
			}
		}
		return queryFields;
	}

	/**
	 * 获取pagecache中的计算字段
	 *
	 * @param formView
	 * @param removeUnSelected 是否移除未选中的计算字段
	 * @return List<WarnCalFieldBo> 计算字段
	 */
	public List<WarnCalFieldBo> getCacheCalculateFields(IFormView formView, boolean removeUnSelected) {
		String calculateFieldsStr = formView.getPageCache().get("calculateFields");
		// Same pattern as getCacheQueryFields, with the "calculateFields" page cache key and an
		// immutable empty list when the key is missing or empty.
		List<WarnCalFieldBo> calculateFields = Collections.emptyList();
		if (HRStringUtils.isNotEmpty(calculateFieldsStr)) {
			calculateFields = JSON.parseArray(calculateFieldsStr, WarnCalFieldBo.class);
			if (removeUnSelected) {
				// With removeUnSelected only the fields whose selected flag is true remain.
				calculateFields.removeIf(field -> !field.getSelected());
			}
		}
		return calculateFields;
	}

	/**
	 * 给引用字段配置枚举值
	 *
	 * @param queryFieldBos 查询字段
	 */
	public void setQueryFieldEnumComboItems(List<WarnQueryFieldBo> queryFieldBos) {
		// Combo item JSON is built for every combo field first, then each bo is matched by the key
		// "entityNumber_fieldNumber"; base-data ids and numeric fields get no data.
		Map<String, String> entityFieldMap = entityFieldMap(queryFieldBos);
		for (WarnQueryFieldBo queryFieldBo : queryFieldBos) {
			if (queryFieldBo.isBaseDataId() || this.isNumericType(queryFieldBo.getValueType())) {
				continue;
			}

			String key = queryFieldBo.getEntityNumber() + "_" + queryFieldBo.getFieldNumber();
			if (entityFieldMap.containsKey(key)) {
				queryFieldBo.setData(entityFieldMap.get(key));
			} else if (FieldControlType.CHECKBOX.getValue().equals(queryFieldBo.getControlType()) && DataTypeEnum.BOOLEAN.getDataTypeKey().equals(queryFieldBo.getValueType())) {
				queryFieldBo.setData(getBooleanData());
			}
		}
	}

	private Map<String, String> entityFieldMap(List<WarnQueryFieldBo> queryFields) {
		Map<String, List<String>> entityEnumMap = getEntityEnumMap(queryFields);
		Map<String, String> entityFieldMap = new HashMap<>(16);
		entityEnumMap.forEach((key, value) -> {
			// Metadata is read once per entity number, then each grouped field is looked up in it;
			// fields whose property is not a ComboProp get no map entry.
			MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(key);
			for (String enumField : value) {
				IDataEntityProperty property = mainEntityType.findProperty(enumField);
				if (property instanceof ComboProp) {
					List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
					// The key joins entity and field with "_", e.g. entity "hrpi_person" and field
					// "gender" give "hrpi_person_gender", and the value is the serialized combo
					// item list.
					entityFieldMap.put(key + "_" + enumField, SerializationUtils.toJsonString(comboItems));
				}
			}
		});
		return entityFieldMap;
	}

	private Map<String, List<String>> getEntityEnumMap(List<WarnQueryFieldBo> queryFields) {
		Map<String, List<String>> entityEnumMap = new HashMap<>(16);
		for (WarnQueryFieldBo queryFieldBo : queryFields) {
			// Only combo and multi-combo fields of non-virtual entities are grouped, keyed by the
			// entity that owns the field, so metadata is fetched once per entity.
			if (!queryFieldBo.isVirtualEntityField() && this.isComboControl(queryFieldBo.getControlType())) {
				String entityNumber = queryFieldBo._getFieldEntityNumber();
				if (!entityEnumMap.containsKey(entityNumber)) {
					List<String> enumField = new ArrayList<>(10);
					enumField.add(queryFieldBo._getField());
					entityEnumMap.put(entityNumber, enumField);
				} else {
					entityEnumMap.get(entityNumber).add(queryFieldBo._getField());
				}
			}
		}
		return entityEnumMap;
	}

	private boolean isComboControl(String controlType) {
		return FieldControlType.COMBO.getValue().equals(controlType) || FieldControlType.MUL_COMBO.getValue().equals(
				controlType);
	}

	/**
	 * 构建布尔类型的下拉值
	 *
	 * @return json对象
	 */
	public String getBooleanData() {
		// The stored values are "1" for yes and "0" for no, with labels that follow the user's
		// language.
		List<ValueMapItem> comboItems = new ArrayList<>();
		comboItems.add(new ValueMapItem("", "1", new LocaleString(ResManager.loadKDString("是", "WarningSceneService_0",
				"hrmp-hrcs-warn-business"))));
		comboItems.add(new ValueMapItem("", "0", new LocaleString(ResManager.loadKDString("否", "WarningSceneService_1",
				"hrmp-hrcs-warn-business"))));
		return SerializationUtils.toJsonString(comboItems);
	}

	private boolean isNumericType(String valueType) {
		// Integer, long and big-decimal fields count as numeric; setQueryFieldEnumComboItems skips
		// them.
		return DataTypeEnum.INTEGER.getDataTypeKey().equals(valueType) || DataTypeEnum.LONG.getDataTypeKey().equals(
				valueType) || DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(valueType);
	}

	/**
	 * 判断应用是否为金蝶isv
	 *
	 * @param bizAppId 应用编码
	 * @return true为金蝶,false为非金蝶
	 */
	public boolean isKingdeeIsv(String bizAppId) {
		// The app is looked up by number and only its isv column is read.
		DynamicObject bizAppDy = new HRBaseServiceHelper(
				"bos_devportal_bizapp").queryOriginalOne("isv", new QFilter[]{new QFilter("number", "=", bizAppId)});
		// An app with no record counts as a Kingdee app, as does one whose isv equals "kingdee" in
		// any case.
		return bizAppDy == null || "kingdee".equalsIgnoreCase(bizAppDy.getString("isv"));

	}

	public List<YzjPublicNumInfo> getYZJPublicNumList(){

		List<YzjPublicNumInfo> publicList = new ArrayList<>();

		// Reads the msg_channel record numbered "yunzhijia" from the cache; its mobileappconfig
		// field holds the public account list as JSON text.
		Map<Object,DynamicObject> publicNumbers = BusinessDataServiceHelper.loadFromCache("msg_channel","mobileappconfig", new QFilter[]{new QFilter("number", "=", "yunzhijia")});

		if (null == publicNumbers || publicNumbers.size() == 0){
			return publicList;
		}

		JSONArray publicNumberArr = null;

		// Each pass replaces the array, so with several matching records only the last one's
		// accounts are returned.
		for (DynamicObject value : publicNumbers.values()) {
			publicNumberArr = JSONArray.parseArray(value.getString("mobileappconfig"));
		}

		if (null != publicNumberArr) {
			//公众号
			for (int i = 0; i < publicNumberArr.size(); i++) {
				// Each element's six account fields are copied as strings into a YzjPublicNumInfo,
				// in the order the constructor expects: name, number, id, app id, API url,
				// accredit url.
				JSONObject publicNumber = publicNumberArr.getJSONObject(i);
				String pubName = publicNumber.getString("pubaccname");

				String pubNumber = publicNumber.getString("pubaccnumber");

				String pubAppId = publicNumber.getString("appid");

				String pubApiUrl = publicNumber.getString("pubaccapiurl");

				String pubAccessUrl = publicNumber.getString("accrediturl");

				String pubId = publicNumber.getString("pubaccid");

				publicList.add(new YzjPublicNumInfo(pubName, pubNumber, pubId, pubAppId, pubApiUrl, pubAccessUrl));
			}
		}
		return publicList;
	}

}
