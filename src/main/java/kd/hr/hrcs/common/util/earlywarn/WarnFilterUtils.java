package kd.hr.hrcs.common.util.earlywarn;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnBaseConditionReturnVo;

/**
 * 预警方案基本条件转换为过滤条件。
 * <pre>
 *     basecondition: {"baseConditionBos":[{"ruleValueUnique":"emp.level","operator":"=","selectValue":"3"}]}
 *     ruleValueUnique 为查询字段别名，过滤条件为 new QFilter(字段别名, 比较符, 值)；
 *     in / not in 的所选值以逗号分隔；值按查询字段的值类型转换（数字、布尔、日期），其余保持文本。
 * </pre>
 */
public class WarnFilterUtils {
    private static final Log LOGGER = LogFactory.getLog(WarnFilterUtils.class);

    private WarnFilterUtils() {
    }

    /**
     * 单个基本条件转换为过滤条件
     *
     * @param baseCondition 基本条件
     * @param queryFields   查询字段，用于找到条件字段及其值类型
     * @param qFilters      生成的过滤条件也追加到这里
     * @return 过滤条件；条件字段不是查询字段、或未选值时返回 null
     */
    public static QFilter condition2QFilter(WarnBaseConditionBo baseCondition, List<WarnQueryFieldBo> queryFields,
            List<QFilter> qFilters) {
        if (baseCondition == null || HRStringUtils.isEmpty(baseCondition.getRuleValueUnique())) {
            return null;
        }
        String fieldAlias = baseCondition.getRuleValueUnique();
        WarnQueryFieldBo queryField = findQueryField(queryFields, fieldAlias);
        if (queryField == null) {
            LOGGER.warn("condition2QFilter_field_is_not_query_field_{}", fieldAlias);
            return null;
        }
        String operator = HRStringUtils.isEmpty(baseCondition.getOperator()) ? "=" : baseCondition.getOperator().trim();
        String lowerOperator = operator.toLowerCase(Locale.ROOT);
        String selectValue = baseCondition.getSelectValue();
        Object value;
        if ("is null".equals(lowerOperator) || "is not null".equals(lowerOperator)) {
            value = null;
        } else if (HRStringUtils.isEmpty(selectValue)) {
            return null;
        } else if ("in".equals(lowerOperator) || "not in".equals(lowerOperator)) {
            List<Object> values = Lists.newArrayList();
            for (String item : selectValue.split(",")) {
                if (!item.trim().isEmpty()) {
                    values.add(convertValue(item.trim(), queryField.getValueType()));
                }
            }
            value = values;
        } else {
            value = convertValue(selectValue, queryField.getValueType());
        }
        QFilter qFilter = new QFilter(fieldAlias, operator, value);
        if (qFilters != null) {
            qFilters.add(qFilter);
        }
        return qFilter;
    }

    /**
     * 方案基本条件（JSON）转换为过滤条件，各条件 AND 连接
     *
     * @param baseConditionJson 方案基本条件
     * @param queryFieldsJson   查询字段列表的 JSON
     * @return 过滤条件；没有可用条件时返回 null
     */
    public static QFilter condition2QFilter4Warn(String baseConditionJson, String queryFieldsJson) {
        if (HRStringUtils.isEmpty(baseConditionJson) || HRStringUtils.isEmpty(queryFieldsJson)) {
            return null;
        }
        WarnBaseConditionReturnVo baseConditionVo = JSON.parseObject(baseConditionJson,
                WarnBaseConditionReturnVo.class);
        List<WarnQueryFieldBo> queryFields = JSON.parseArray(queryFieldsJson, WarnQueryFieldBo.class);
        if (baseConditionVo == null || baseConditionVo.getBaseConditionBos() == null) {
            return null;
        }
        QFilter result = null;
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);
        for (WarnBaseConditionBo baseCondition : baseConditionVo.getBaseConditionBos()) {
            QFilter qFilter = condition2QFilter(baseCondition, queryFields, qFilters);
            if (qFilter == null) {
                continue;
            }
            if (result == null) {
                result = qFilter;
            } else {
                result.and(qFilter);
            }
        }
        return result;
    }

    private static WarnQueryFieldBo findQueryField(List<WarnQueryFieldBo> queryFields, String fieldAlias) {
        if (queryFields != null) {
            for (WarnQueryFieldBo queryField : queryFields) {
                if (queryField != null && fieldAlias.equals(queryField.getFieldAlias())) {
                    return queryField;
                }
            }
        }
        return null;
    }

    /**
     * 按值类型转换所选值；无法转换时保持文本（QFilter 对可解析为数字的文本按数值比较）。
     */
    private static Object convertValue(String text, String valueType) {
        DataTypeEnum dataType = DataTypeEnum.of(valueType);
        if (dataType == null) {
            return text;
        }
        try {
            switch (dataType) {
                case LONG:
                    return new BigDecimal(text.trim()).longValueExact();
                case INTEGER:
                    return new BigDecimal(text.trim()).intValueExact();
                case BIGDECIMAL:
                    return new BigDecimal(text.trim());
                case BOOLEAN:
                    return toBoolean(text.trim());
                case DATETIME:
                    String date = text.trim();
                    return new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(date);
                default:
                    return text;
            }
        } catch (ArithmeticException | NumberFormatException | ParseException exception) {
            return text;
        }
    }

    private static Object toBoolean(String text) {
        if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.FALSE;
        }
        return text;
    }
}
