/*
 * Turns a scheme's stored base conditions into one QFilter. The JSON entry point parses the query
 * fields and conditions, skips conditions without a selected value, and passes each remaining one
 * to the single-condition method. That method checks the field against the query fields, splits in
 * / not in values on commas, and collects the filter, and the collected filters are then joined
 * with AND.
 */
package kd.hr.hrcs.common.util.earlywarn;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnBaseConditionReturnVo;

/**
 * 预警方案基本条件转换为过滤条件。
 * <pre>
 *     basecondition: {"baseConditionBos":[{"ruleValueUnique":"emp.level","operator":"=","selectValue":"3"}]}
 *     ruleValueUnique 为查询字段别名，过滤条件为 new QFilter(字段别名, 比较符, 所选值)；
 *     in / not in 的所选值以逗号分隔。所选值保持文本（QFilter 对可解析为数字的文本按数值比较）。
 * </pre>
 */
public class WarnFilterUtils {
    private static final Log LOGGER = LogFactory.getLog(WarnFilterUtils.class);

    private WarnFilterUtils() {
    }

    /**
     * 单个基本条件转换为过滤条件
     *
     * @param baseCondition 基本条件，已选值
     * @param queryFields   查询字段，条件字段须是其中之一
     * @param qFilters      生成的过滤条件也追加到这里
     * @return 过滤条件；条件字段不是查询字段时返回 null
     */
    public static QFilter condition2QFilter(WarnBaseConditionBo baseCondition, List<WarnQueryFieldBo> queryFields,
            List<QFilter> qFilters) {
        String fieldAlias = baseCondition.getRuleValueUnique();
        // A null alias makes fieldAlias.equals throw; an alias outside the query fields is logged
        // and returns null, and qFilters is left unchanged.
        if (queryFields.stream().noneMatch(queryField -> fieldAlias.equals(queryField.getFieldAlias()))) {
            LOGGER.warn("condition2QFilter_field_is_not_query_field_{}", fieldAlias);
            return null;
        }
        String operator = baseCondition.getOperator();
        // Trimming and lower-casing only choose the branch; QFilter receives the operator as
        // written, so " IN " is split but passed on unchanged.
        String lowerOperator = operator.trim().toLowerCase(Locale.ROOT);
        Object value = baseCondition.getSelectValue();
        if ("in".equals(lowerOperator) || "not in".equals(lowerOperator)) {
            List<Object> values = Lists.newArrayList();
            // Items are trimmed but empty items stay, e.g. "1, 2,,3" gives ["1","2","","3"];
            // trailing empty items vanish because split drops trailing empty strings.
            for (String item : baseCondition.getSelectValue().split(",")) {
                values.add(item.trim());
            }
            value = values;
        }
        QFilter qFilter = new QFilter(fieldAlias, operator, value);
        qFilters.add(qFilter);
        return qFilter;
    }

    /**
     * 方案基本条件（JSON）转换为过滤条件，已选值的各条件 AND 连接
     *
     * @param baseConditionJson 方案基本条件
     * @param queryFieldsJson   查询字段列表的 JSON
     * @return 过滤条件；没有可用条件时返回 null
     */
    public static QFilter condition2QFilter4Warn(String baseConditionJson, String queryFieldsJson) {
        List<WarnQueryFieldBo> queryFields = JSON.parseArray(queryFieldsJson, WarnQueryFieldBo.class);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);
        for (WarnBaseConditionBo baseCondition : JSON.parseObject(baseConditionJson,
                WarnBaseConditionReturnVo.class).getBaseConditionBos()) {
            // A null or empty selected value leaves the condition out, so a scheme with nothing
            // selected yields null.
            if (HRStringUtils.isNotEmpty(baseCondition.getSelectValue())) {
                condition2QFilter(baseCondition, queryFields, qFilters);
            }
        }
        // Reduce ANDs each filter onto the first; an empty list gives an empty Optional, mapped to
        // null.
        return qFilters.stream().reduce(QFilter::and).orElse(null);
    }
}
