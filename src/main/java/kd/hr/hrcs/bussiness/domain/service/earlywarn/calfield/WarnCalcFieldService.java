/*
 * Reads, merges, validates and saves calculated-field records of the "hrcs_warncalfield" entity,
 * keyed by a source id (warning object template, scene or scheme) and a source type such as
 * "warnfield" or "warnscheme". Loader methods build filters, load rows through the shared helper
 * and turn them into WarnCalFieldBo lists with CalFieldHelper.assembleCalFields, layering scene
 * fields over template fields and scheme fields over scene fields. The three save methods load the
 * stored rows for the owner, index them by primary key and hand them to assembleAndSaveCalFields,
 * which works out deletions, assigns new ids, rebuilds reference entries and then deletes and
 * saves. Loaders log failures and return empty results, while savers rethrow them as
 * KDBizException.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnObjTplService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.common.constants.earlywarn.WarnCalFieldConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

public class WarnCalcFieldService implements WarnCalFieldConstants {

	private static final Log LOG = LogFactory.getLog(WarnCalcFieldService.class);
	/**
	 * One helper for the calculated-field entity, shared by all loaders and by the
	 * scheme-condition delete; it holds no per-call state.
	 */
	private final HRBaseServiceHelper calFieldHelper = new HRBaseServiceHelper("hrcs_warncalfield");

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile WarnCalcFieldService service = null;

	private WarnCalcFieldService() {
	}

	/**
	 * Lazy singleton: the unsynchronized first check skips locking once the instance exists, and
	 * the second check inside the lock stops two racing threads from both creating one.
	 */
	public static WarnCalcFieldService getInstance() {
		if (service == null) {
			synchronized (WarnCalcFieldService.class) {
				if (service == null) {
					service = new WarnCalcFieldService();
				}
			}
		}
		return service;
	}

	/**
	 * 按来源查询所有计算字段
	 * 
	 * @param sourceId 来源id
	 * @param source 来源
	 * @return 计算字段动态实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public DynamicObject[] loadAllCalFieldsByType(Object sourceId, String... source) {
		// Always filters on sourceid; the source filter is added only when at least one source
		// value is passed, so a call with no sources returns rows of every source for that id. Any
		// failure is logged and yields an empty array rather than an exception.
		try {
			List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
			qFilters.add(new QFilter("sourceid", "=", sourceId));
			if (source != null && source.length > 0) {
				qFilters.add(new QFilter("source", "in", Lists.newArrayList(source)));
			}
			return calFieldHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return new DynamicObject[0];
		}
	}

	/**
	 * 根据来源id，加载预警字段类型的计算字段,所有预警字段的计算字段都加载出来
	 * 
	 * @param sourceId 来源id
	 * @return 计算字段动态实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public DynamicObject[] loadAllFieldCalFieldsBySourceId(Object sourceId) {
		try {
			// Fixes the source to "warnfield" and loads every such row, whether or not it is
			// selected.
			return loadAllCalFieldsByType(sourceId, "warnfield");
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return new DynamicObject[0];
		}
	}

	/**
	 * 根据条件模板，加载公共条件类型的计算字段
	 * 
	 * @param sourceId 条件模板id
	 * @return 计算字段动态实体
	 */
	@Deprecated
	@ExcludeFromJacocoGeneratedReport
	public DynamicObject[] loadCommonConditionCalFieldsBySourceId(Long sourceId) {
		try {
			// Same query as loadAllCalFieldsByType with the single source "warncondition", built
			// as a fixed two-filter array.
			QFilter[] qFilters = { new QFilter("sourceid", "=", sourceId),
					new QFilter("source", "=", "warncondition") };
			return calFieldHelper.loadDynamicObjectArray(qFilters);
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return new DynamicObject[0];
		}
	}

	/**
	 * 根据方案id加载计算字段
	 * 
	 * @param schemeId 方案id
	 * @return 计算字段动态实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public DynamicObject[] loadSchemeCalFieldBySchemeId(Object schemeId) {
		try {
			// Scheme fields are rows whose sourceid is the scheme id and whose source is
			// "warnscheme".
			return loadAllCalFieldsByType(schemeId, "warnscheme");
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return new DynamicObject[0];
		}
	}

	/**
	 * 根据方案id加载计算字段
	 * 
	 * @param warnSchemeIds 方案id
	 * @return 计算字段动态实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public DynamicObject[] loadCalFieldByWarnSchemeIds(Object[] warnSchemeIds) {
		try {
			// The "in" filter loads the fields of several schemes in one query.
			QFilter[] qFilters = { new QFilter("sourceid", "in", warnSchemeIds),
					new QFilter("source", "=", "warnscheme") };
			return calFieldHelper.loadDynamicObjectArray(qFilters);
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return new DynamicObject[0];
		}
	}

	/**
	 * 根据预警场景，加载预警场景的计算字段（含预警对象模板中被选中的计算字段）
	 * 
	 * @param sceneDy 预警场景
	 * @return 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public List<WarnCalFieldBo> loadSceneAllFieldCalFieldsBySourceId(DynamicObject sceneDy) {
		// Template fields are loaded only if selected and marked not editable, then the scene's
		// rows are assembled with the template list passed in. The loop removes each template
		// field whose number matches a scene field, ignoring case, and marks that scene field not
		// editable. Example: template holds "AGE" and "DEPT", scene holds "age"; the result is
		// DEPT (template) followed by age (scene, edited false). Template entries always come
		// first in the returned list.
		try {
			List<WarnCalFieldBo> allCalFields = Lists.newArrayListWithExpectedSize(10);
			DynamicObject objTplDy = sceneDy.getDynamicObject("warnobjtpl");
			// 预警对象模版的计算字段标记为非编辑态
			List<WarnCalFieldBo> allObjTplCalFields = loadAllFieldCalFieldsBySourceIdForScene(objTplDy.getPkValue(), false,
					"warnfield");
			// 将场景的计算字段信息覆盖到预警对象的计算字段中
			DynamicObject[] sceneCalFieldsDys = loadAllFieldCalFieldsBySourceId(sceneDy.getPkValue());
			List<WarnCalFieldBo> allSceneCalFields = CalFieldHelper.assembleCalFields(sceneCalFieldsDys,
					allObjTplCalFields, true);
			// 对对象模版上的计算字段检查，如果字段有已经被场景的计算字段覆盖，则取消预警对象上的计算字段
			for (Iterator<WarnCalFieldBo> it = allObjTplCalFields.iterator(); it.hasNext();) {
				WarnCalFieldBo data = it.next();
				for (WarnCalFieldBo warnCalFieldBo : allSceneCalFields) {
					if (data.getFieldNumber().equalsIgnoreCase(warnCalFieldBo.getFieldNumber())) {
						it.remove();
						warnCalFieldBo.setEdited(false);
						break;
					}
				}
			}
			allCalFields.addAll(allObjTplCalFields);
			allCalFields.addAll(allSceneCalFields);
			return allCalFields;
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return Collections.emptyList();
		}
	}
	/**
	 * 根据预警场景，加载预警场景的计算字段（含预警对象模板的计算字段）
	 *
	 * @param sceneDy 预警场景
	 * @return 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public List<WarnCalFieldBo> loadSceneAllFieldCalFieldsBySourceIdForBo(DynamicObject sceneDy) {
		try {
			List<WarnCalFieldBo> allCalFields = Lists.newArrayListWithExpectedSize(10);
			DynamicObject objTplDy = sceneDy.getDynamicObject("warnobjtpl");
			// Unlike loadSceneAllFieldCalFieldsBySourceId, nothing is filtered by selection or
			// removed by number; template fields come first as not editable, then scene fields as
			// editable, so a number present in both appears twice.
			allCalFields.addAll(loadAllFieldCalFieldsBySourceIdForBo(objTplDy.getPkValue(),false));
			allCalFields.addAll(loadAllFieldCalFieldsBySourceIdForBo(sceneDy.getPkValue(),true));
			return allCalFields;
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return Collections.emptyList();
		}
	}

	/**
	 * 根据来源id,获取计算字段实体
	 *
	 * @param sourceId  来源id
	 * @param edited    是否编辑专业信息
	 * @return 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public List<WarnCalFieldBo> loadAllFieldCalFieldsBySourceIdForBo(Object sourceId, boolean edited) {
		try {
			DynamicObject[] calFields = loadAllFieldCalFieldsBySourceId(sourceId);
			// Passing null as the second argument assembles the rows on their own, with nothing to
			// layer them over.
			return CalFieldHelper.assembleCalFields(calFields, null, edited);
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return Collections.emptyList();
		}
	}

	/**
	 * 根据来源id，加载预警字段类型的计算字段
	 * <p> 当sourceType为预警字段时，只加载出被选中的计算字段 </p>
	 * 
	 * @param sourceId 来源id
	 * @param edited   是否编辑专业信息
	 * @param sourceType 计算字段来源
	 * @return 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public List<WarnCalFieldBo> loadAllFieldCalFieldsBySourceIdForScene(Object sourceId, boolean edited,
			String sourceType) {
		try {
			List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
			qFilters.add(new QFilter("sourceid", "=", sourceId));
			// The source filter is always "warnfield", whatever sourceType holds; sourceType only
			// decides whether the isselected filter below is added.
			qFilters.add(new QFilter("source", "=", "warnfield"));
			if ("warnfield".equalsIgnoreCase(sourceType)) {
				// The stored flag is compared with the character '1', so only selected template
				// fields are returned in that case.
				qFilters.add(new QFilter("isselected", "=", '1'));
			}
			DynamicObject[] calFields = calFieldHelper.loadDynamicObjectArray(qFilters.toArray(new QFilter[0]));
			return CalFieldHelper.assembleCalFields(calFields, null, edited);
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return Collections.emptyList();
		}
	}

	/**
	 * 加载预警场景下的所有计算字段
	 * 
	 * @param sceneDy 预警场景
	 * @return 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public List<WarnCalFieldBo> loadAllSceneFieldCalFieldsForBo(DynamicObject sceneDy) {
		try {
			// Unlike the scene loader above, the template fields here are all loaded, not only the
			// selected ones, and are marked editable.
			DynamicObject[] sceneFieldCalFields = loadAllFieldCalFieldsBySourceId(sceneDy.getPkValue());
			List<WarnCalFieldBo> objTplFieldCalFields = loadAllFieldCalFieldsBySourceIdForBo(
					sceneDy.getDynamicObject("warnobjtpl").getPkValue(), true);
			// 将场景中的计算字段信息覆盖到预警对象模版中
			objTplFieldCalFields.addAll(CalFieldHelper.assembleCalFields(sceneFieldCalFields, objTplFieldCalFields, true));
			return objTplFieldCalFields;
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return Collections.emptyList();
		}
	}

	/**
	 * 加载预警方案下的所有计算字段
	 * 
	 * @param sceneDy 预警场景
	 * @param schemeDy 预警方案
	 * @return 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public List<WarnCalFieldBo> loadAllSchemeCalFieldsForBo(DynamicObject sceneDy, DynamicObject schemeDy) {
		try {
			// 根据方案id，查询方案的计算字段
			DynamicObject[] schemeCalFields = loadSchemeCalFieldBySchemeId(schemeDy.getPkValue());
			// The scheme's own rows are layered over the full scene list, which already holds the
			// template and scene fields.
			List<WarnCalFieldBo> sceneCalFieldBos = loadAllSceneFieldCalFieldsForBo(sceneDy);
			return CalFieldHelper.assembleCalFields(schemeCalFields, sceneCalFieldBos, true);
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return Collections.emptyList();
		}
	}

	/**
	 * 根据计算字段值类型，获取控件类型
	 * 
	 * @param valueType 值类型
	 * @return 控件类型
	 */
	@ExcludeFromJacocoGeneratedReport
	public String getControlTypeByValueType(String valueType) {
		try {
			DataTypeEnum dataTypeEnum = DataTypeEnum.of(valueType);
			// Text is the default, so any data type not listed in the switch maps to a text
			// control.
			String controlType = FieldControlType.TEXT.getValue();
			// If DataTypeEnum.of returns null, switching on it throws, and the catch turns that
			// into an empty string.
			switch (dataTypeEnum) {
				case LONG:
					controlType = FieldControlType.BIGINT.getValue();
					break;
				case BIGDECIMAL:
					controlType = FieldControlType.DECIMAL.getValue();
					break;
				case INTEGER:
					controlType = FieldControlType.INTEGER.getValue();
					break;
				case BOOLEAN:
					controlType = FieldControlType.CHECKBOX.getValue();
					break;
				default:
					break;
			}
			return controlType;
		} catch (Exception exception) {
			LOG.error("error:", exception);
			return "";
		}
	}

	/**
	 * 删除计算字段
	 * 
	 * @param deleteCalFieldNumber 待删除计算字段的编码
	 * @param allCalFieldBos 所有计算字段bo
	 * @param errorMsg 错误信息
	 * @return 是否验证通过
	 */
	@ExcludeFromJacocoGeneratedReport
	public boolean deleteCalField(String deleteCalFieldNumber, List<WarnCalFieldBo> allCalFieldBos, StringBuilder errorMsg) {
		try {
			StringBuilder refCalFieldNames = new StringBuilder();
			// Scans every field's referenced calculated fields for the number being deleted and
			// collects the locale names of the fields that use it, each followed by a comma.
			for (WarnCalFieldBo calculateFieldBo : allCalFieldBos) {
				if (calculateFieldBo.getRefCalculateFields().stream().anyMatch(
					field -> HRStringUtils.equals(deleteCalFieldNumber, field.getFieldNumber()))) {
					refCalFieldNames.append(calculateFieldBo.getFieldName().getLocaleValue()).append(",");
				}
			}
			boolean deleteError = refCalFieldNames.length() > 0;
			if (deleteError) {
				// The substring drops the trailing comma; for example, if fields named A and B
				// refer to the target, the message names "A,B".
				String msg = String.format(Locale.ROOT, ResManager.loadKDString("删除失败，该计算字段被%s计算字段引用。",
					"WarnExpFieldService_0", "hrmp-hrcs-warn-business", new Object[0]), refCalFieldNames.substring(0, refCalFieldNames.length() - 1));
				errorMsg.append(msg);
			} else {
				// Fields are removed from the caller's list only when nothing refers to them; on
				// failure the list is left unchanged and the caller reads the message from
				// errorMsg.
				allCalFieldBos.removeIf(field -> HRStringUtils.equals(deleteCalFieldNumber, field.getFieldNumber()));
			}
			return !deleteError;
		} catch (Exception exception) {
			LOG.error("error:", exception);
			// An exception counts as a failed delete, and errorMsg may then be empty.
			return false;
		}
	}

	/**
	 * 为预警对象模板保存计算字段
	 * 
	 * @param isWarnObjTplUpdate 该预警对象是否是从数据库中加载的
	 * @param sourceId 预警对象模板id
	 * @param calFields 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public void saveCalFieldsForWarnObjTpl(boolean isWarnObjTplUpdate, Long sourceId, List<WarnCalFieldBo> calFields) {
		try {
			// For a template that is not yet stored, the empty map means no rows are deleted and
			// every field gets a new id; isRef stays false.
			Map<Object, DynamicObject> calFieldsLoadMap = Collections.emptyMap();
			boolean warnObjRefByScene = false;
			// 如果预警对象模板是从数据库中加载，则需要查询出已存在的计算字段，用于跟本次的修改进行对比，判断是否有删除
			if (isWarnObjTplUpdate) {
				DynamicObject[] calFieldLoads = loadAllFieldCalFieldsBySourceId(sourceId);
				// Collectors.toMap throws on a duplicate primary key. The catch below then logs it,
				// nothing is saved and the caller gets the error.
				calFieldsLoadMap = Arrays.stream(calFieldLoads)
					.collect(Collectors.toMap(DataEntityBase::getPkValue, dy -> dy));
				// Whether a scene already uses the template decides whether selected stored fields
				// are kept when they disappear from the page.
				warnObjRefByScene = WarnObjTplService.getInstance().isWarnObjRefByScene(sourceId);
			}
			assembleAndSaveCalFields(sourceId, calFields, calFieldsLoadMap, warnObjRefByScene);
		} catch (Exception exception) {
			LOG.error("error:", exception);
			// Unlike the loaders, save failures are rethrown so that the caller's operation fails.
			throw new KDBizException(exception.getMessage());
		}
	}

	/**
	 * 为场景保存计算字段
	 * 
	 * @param isSceneUpdate 预警场景是否是从数据库中加载的
	 * @param sourceId 预警场景id
	 * @param calFields 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public void saveCalFieldsForScene(boolean isSceneUpdate, Object sourceId, List<WarnCalFieldBo> calFields) {
		try {
			// Same flow as saveCalFieldsForWarnObjTpl, with scheme use of the scene as the
			// reference check.
			Map<Object, DynamicObject> calFieldsLoadMap = Collections.emptyMap();
			boolean sceneRefByScheme = false;
			// 如果预警场景是从数据库中加载，则需要查询出已存在的计算字段，用于跟本次的修改进行对比，判断是否有删除
			if (isSceneUpdate) {
				DynamicObject[] calFieldLoads = loadAllFieldCalFieldsBySourceId(sourceId);
				// Duplicate primary keys make toMap throw, which ends in the KDBizException below.
				calFieldsLoadMap = Arrays.stream(calFieldLoads)
					.collect(Collectors.toMap(DataEntityBase::getPkValue, dy -> dy));
				sceneRefByScheme = WarningSceneService.getInstance().isWarnObjRefByScheme(sourceId);
			}
			assembleAndSaveCalFields(sourceId, calFields, calFieldsLoadMap, sceneRefByScheme);
		} catch (Exception exception) {
			LOG.error("error:", exception);
			throw new KDBizException(exception.getMessage());
		}
	}

	/**
	 * 为方案预警，保存高级条件的计算字段
	 * 
	 * @param warnSchemeId 预警方案id
	 * @param calFields 计算字段bo实体
	 */
	@ExcludeFromJacocoGeneratedReport
	public void saveCalFieldForSchemeHighCondition(Long warnSchemeId, List<WarnCalFieldBo> calFields) {
		try {
			// Stored scheme rows are always loaded, since the scheme id passed here already
			// exists.
			DynamicObject[] calFieldLoads = loadSchemeCalFieldBySchemeId(warnSchemeId);
			Map<Object, DynamicObject> calFieldMap = Arrays.stream(calFieldLoads)
				.collect(Collectors.toMap(DataEntityBase::getPkValue, dy -> dy));
			// isRef is false, so every stored scheme field missing from calFields is deleted.
			assembleAndSaveCalFields(warnSchemeId, calFields, calFieldMap, false);
		} catch (Exception exception) {
			LOG.error("error:", exception);
			throw new KDBizException(exception.getMessage());
		}
	}

	/**
	 * 计算字段装配成实体后再保存
	 *
	 * @param sourceId 计算字段来源
	 * @param calFields 页面上计算字段bo
	 * @param calFieldsLoadMap 已经存在的计算字段实体信息
	 * @param isRef 来源是否已被引用
	 */
	@ExcludeFromJacocoGeneratedReport
	private void assembleAndSaveCalFields(Object sourceId, List<WarnCalFieldBo> calFields,
											Map<Object, DynamicObject> calFieldsLoadMap, boolean isRef) {
		// A new helper for the same entity, used for creating, deleting and saving within this
		// call. Steps run in a fixed order: merge selection flags, find rows to delete, assign
		// ids, build entities, link field-to-field references, then delete and save. Ids must be
		// assigned before linking, because links to new fields need their generated ids.
		HRBaseServiceHelper calFieldHelper = new HRBaseServiceHelper("hrcs_warncalfield");
		DynamicObjectCollection calFieldCol = new DynamicObjectCollection();
		List<Object> deleteIds = Lists.newArrayListWithCapacity(10);
		// This pass runs only when the owner is already referenced by a scene or a scheme. It
		// compares each existing field's stored "isselected" with the incoming flag: a field
		// selected in storage stays selected.
		if (isRef) {
			for (WarnCalFieldBo calculatedField : calFields) {
				String id = calculatedField.getId();
				if (HRStringUtils.isNotEmpty(id) && calFieldsLoadMap.containsKey(Long.valueOf(id))) {
					DynamicObject calFieldDy = calFieldsLoadMap.get(Long.valueOf(id));
					boolean isSelected = calFieldDy.getBoolean("isselected");
					if (isSelected && !calculatedField.getSelected()) {
						calculatedField.setSelected(true);
					}
					if (!isSelected && calculatedField.getSelected()) {
						calculatedField.setSelected(true);
					}
				}
			}
		}
		// Ids of the incoming fields that are already stored; a non-numeric id makes Long.valueOf
		// throw, which the calling save method rethrows.
		Set<Long> ids = calFields.stream()
				.filter(calFieldBo -> HRStringUtils.isNotEmpty(calFieldBo.getId()))
				.map(calFieldBo -> Long.valueOf(calFieldBo.getId())).collect(Collectors.toSet());
		for (DynamicObject dy : calFieldsLoadMap.values()) {
			// Example: stored ids 1, 2 and 3 with incoming ids 1 and 3 mark 2 for deletion, unless
			// isRef holds and row 2 is stored as selected.
			Long id = dy.getLong("id");
			if (!ids.contains(id)) {
				// A field gone from the page is not among calFields, so its stored flag decides.
				if (isRef && dy.getBoolean("isselected")) {
					// 来源被引用且计算字段仍为选中时不删除
					continue;
				}
				deleteIds.add(id);
			}
		}
		// 获取新增计算字段的id
		long newDataCount = calFields.stream().filter(field -> HRStringUtils.isEmpty(field.getId())).count();
		long[] newIds = ORM.create().genLongIds("hrcs_warncalfield", (int)newDataCount);
		int index = 0;
		// 方便在下面组装引用关系
		Map<String, Long> numberToIdMap = Maps.newHashMapWithExpectedSize(calFields.size());
		for (WarnCalFieldBo calField : calFields) {
			String fieldSourceId = calField.getSourceId();
			// Fields that carry a different source id belong to another owner, such as template
			// fields shown on a scene, and are not saved under this source.
			if (HRStringUtils.isNotEmpty(fieldSourceId) && !String.valueOf(sourceId).equals(fieldSourceId)) {
				continue;
			}
			// Zero stands for "no id"; it is not a stored key, so the lookup below finds nothing
			// and a new entity is created.
			long calFieldId = 0L;
			if (HRStringUtils.isNotEmpty(calField.getId())) {
				calFieldId = Long.parseLong(calField.getId());
			}
			DynamicObject calFieldDy = calFieldsLoadMap.get(calFieldId);
			if (calFieldDy == null) {
				// New fields take the next generated id, and the id is also written back into the
				// bo so that the reference pass can find it by id.
				calFieldDy = calFieldHelper.generateEmptyDynamicObject();
				calFieldDy.set("id", newIds[index]);
				calField.setId(String.valueOf(newIds[index]));
				numberToIdMap.put(calField.getFieldNumber(), newIds[index]);
				index++;
			} else if (HRStringUtils.isNotEmpty(calField.getId())) {
				// Existing fields map their number to their stored id, so references by number
				// resolve to either kind.
				numberToIdMap.put(calField.getFieldNumber(), Long.valueOf(calField.getId()));
			}
			calFieldDy.set("index", calField.getIndex());
			calFieldDy.set("number", calField.getFieldNumber());
			calFieldDy.set("name", calField.getFieldName());
			calFieldDy.set("type", calField.getType());
			calFieldDy.set("valuetype", calField.getValueType());
			calFieldDy.set("controltype", calField.getControlType());
			calFieldDy.set("expr", calField.getExpr());
			calFieldDy.set("viewexpr", calField.getViewExpr());
			calFieldDy.set("source", calField.getSource());
			calFieldDy.set("order", calField.getOrder());
			calFieldDy.set("isselected", calField.getSelected());
			calFieldDy.set("calmethod", calField.getCalMethod());
			calFieldDy.set("hidefield", calField.isHideField());
			calFieldDy.set("sourceid", sourceId);
			calFieldDy.set("confway", calField.getConfWay());
			calFieldDy.set("serviceclass",calField.getServiceClass());
			DynamicObjectCollection refFieldEntry;
			// Stored rows have their reference entries cleared and rebuilt from the bo; new rows
			// get an empty entry collection.
			if (calFieldDy.getDataEntityState().getFromDatabase()) {
				refFieldEntry = calFieldDy.getDynamicObjectCollection("reffieldentry");
				refFieldEntry.clear();
			} else {
				refFieldEntry = calFieldHelper.generateEmptyEntryCollection(calFieldDy, "reffieldentry");
			}
			// 生成实体关系实体
			for (String refEntityFieldAlias : calField.getRefEntityFields()) {
				DynamicObject refExpFieldDy = calFieldHelper.generateEmptyEntryDynamicObject("reffieldentry");
				refExpFieldDy.set("reftype", "entityfield");
				refExpFieldDy.set("reffieldalias", refEntityFieldAlias);
				refFieldEntry.add(refExpFieldDy);
			}
			calFieldCol.add(calFieldDy);
		}
		// 填充计算字段与计算字段的引用关系（因为存储关系时需要知道被引用计算字段的id）
		Map<Long, DynamicObject> fieldDyMap = calFieldCol.stream().collect(Collectors.toMap(field -> field.getLong("id"), field -> field));
		for (WarnCalFieldBo calField : calFields) {
			List<WarnCalFieldBo> refCalculateFields = calField.getRefCalculateFields();
			for (WarnCalFieldBo refCalField : refCalculateFields) {
				DynamicObject refExpFieldDy = calFieldHelper.generateEmptyEntryDynamicObject("reffieldentry");
				refExpFieldDy.set("reftype", "calfield");
				// 如果被引用的计算字段是一个新建的计算字段，则通过numberToIdMap来获取其id，因为新建时id是在前面生成的
				// 如果是已经存在，则通过其自身携带的id来获取
				Long refId;
				// A referenced field with its own id uses that id. Otherwise its number is looked
				// up among the fields saved in this call; a number not saved here gives no reference.
				if (HRStringUtils.isNotEmpty(refCalField.getId())) {
					refId = Long.parseLong(refCalField.getId());
				} else {
					refId = numberToIdMap.get(refCalField.getFieldNumber());
				}
				// A missing or zero id gives no entry, and the containsKey check leaves out fields
				// skipped because they belong to another source.
				if (refId != null && refId != 0L && fieldDyMap.containsKey(Long.valueOf(calField.getId()))) {
					refExpFieldDy.set("refcalfield", refId);
					DynamicObject fieldDy = fieldDyMap.get(Long.valueOf(calField.getId()));
					DynamicObjectCollection refFieldDys = fieldDy.getDynamicObjectCollection("reffieldentry");
					refFieldDys.add(refExpFieldDy);
				}
			}
		}
		// 先删后增
		calFieldHelper.delete(deleteIds.toArray(new Object[0]));
		calFieldHelper.save(calFieldCol);
	}

	/**
	 * 删除方案高级条件的计算字段
	 * 
	 * @param schemeId 方案id
	 */
	@ExcludeFromJacocoGeneratedReport
	public void deleteSchemeAdConditionCalField(long schemeId) {
		// Deletes every "warnscheme" row of the scheme with one filter; unlike the other methods,
		// errors are not caught here and reach the caller.
		calFieldHelper.deleteByFilter(new QFilter[] { new QFilter("sourceid", "=", schemeId),
				new QFilter("source", "=", "warnscheme") });
	}

}
