/*
 * Lists, for one warning scene, which schemes reference each common filter condition. It reads
 * name and basecondition for every hrcs_warnscheme row of the scene and parses each basecondition
 * JSON into WarnBaseConditionReturnVo. It then records the scheme name under the ruleValueUnique
 * of every condition that has both a select value and a ruleValueUnique. An exception outside the
 * per-scheme parsing is logged and yields an empty map for the whole call.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnBaseConditionReturnVo;

public class WarnCommonConditionUtils {

    private final static Log LOG = LogFactory.getLog(WarnCommonConditionUtils.class);

    /**
     * 引用了公共过滤条件的的预警方案的map
     * key: 预警动态实体的基础资料过滤条件id
     * value：所有引用这个过滤条件的预警方案名称
     *
     * @param sceneId 预警场景id
     * @return Map<String, List < String>>
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, List<String>> getReferCommonConditionToSchemeName(Long sceneId) {
        try {
            // A null or zero scene id returns the immutable empty map without querying.
            if (sceneId == null || sceneId == 0L) {
                return Collections.emptyMap();
            }
            Map<String, List<String>> ruleValueUniqueToSchemeName = Maps.newHashMapWithExpectedSize(16);
            HRBaseServiceHelper schemeHelper = new HRBaseServiceHelper("hrcs_warnscheme");
            // 将当前的 条件都会查询出来
            DynamicObject[] dbData = schemeHelper.queryOriginalArray(
                    String.join(",", Lists.newArrayList("name", "basecondition")),
                    new QFilter[]{new QFilter("warnscene", "=", sceneId)});

            // Schemes with an empty basecondition contribute nothing.
            for (DynamicObject dy : dbData) {
                String baseStr = dy.getString("basecondition");
                if (HRStringUtils.isNotEmpty(baseStr)) {
                    // A scheme with malformed JSON (logged) or no condition list is skipped; the
                    // other schemes are still collected.
                    WarnBaseConditionReturnVo baseConditionVo;
                    try {
                        baseConditionVo = SerializationUtils.fromJsonString(baseStr, WarnBaseConditionReturnVo.class);
                    } catch (Exception exception) {
                        LOG.error("error:", exception);
                        continue;
                    }
                    List<WarnBaseConditionBo> baseConditionBos = baseConditionVo.getBaseConditionBos();
                    if (baseConditionBos == null) {
                        continue;
                    }

                    for (WarnBaseConditionBo baseConditionBo : baseConditionBos) {
                        String ruleValueUnique = baseConditionBo.getRuleValueUnique();
                        String selectValue = baseConditionBo.getSelectValue();
                        // A condition lacking either value is not counted as referencing a common
                        // condition.
                        if (HRStringUtils.isNotEmpty(selectValue) && HRStringUtils.isNotEmpty(ruleValueUnique)) {
                            // 引用公共条件
                            // KEY-预警对象字段, 及预警基础资料的编码  VALUE-预警方案名称集合
                            ruleValueUniqueToSchemeName.putIfAbsent(ruleValueUnique, Lists.newArrayListWithExpectedSize(dbData.length));
                            // putIfAbsent guarantees a list exists, so computeIfPresent always
                            // appends. For example, schemes A and B sharing key "k" give {"k": [A,
                            // B]}, and a scheme with two conditions on the same key is listed
                            // twice.
                            ruleValueUniqueToSchemeName.computeIfPresent(ruleValueUnique, (oldKey, list) -> {
                                list.add(dy.getString("name"));
                                return list;
                            });
                        }
                    }
                }
            }
            // The map is mutable and contains only keys with at least one scheme name.
            return ruleValueUniqueToSchemeName;
        } catch (Exception exception) {
            // Callers receive the same empty map for a failure as for a scene with no references.
            LOG.error("error:", exception);
            return Collections.emptyMap();
        }
    }

}
