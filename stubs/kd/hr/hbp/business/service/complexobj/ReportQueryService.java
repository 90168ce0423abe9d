// Stand-in for the HR base platform's complex-object query over the store; calculated ("2") columns stay empty (null): evaluating their formulas is the real query engine's work.
package kd.hr.hbp.business.service.complexobj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.ListDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.hr.hbp.business.service.complexobj.plugin.PluginAlgoXFunction;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;

/**
 * Rows of the main join entity, joined (inner or left, by the join type) to the other join entities on their
 * conditions, kept where every filter holds, one column per field info (named by its alias, read along its fieldPath),
 * sorted, then cut by start/limit; then each plugin column is filled by its plugin function.
 */
public class ReportQueryService {

    private final HRComplexObjContext context;

    public ReportQueryService(HRComplexObjContext context) {
        this.context = context;
    }

    public DataSet queryDataSet(int start, int limit) {
        List<HRComplexObjFieldInfo> infos = context.getComplexObjFieldInfoList();
        Field[] fields = new Field[infos.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(infos.get(i).getAlias(), algoType(infos.get(i).getDataType()));
        }
        RowMeta meta = new RowMeta(fields);
        List<Object[]> rows = queryRows(start, limit);
        for (int i = 0; i < fields.length; i++) {
            if ("4".equals(infos.get(i).getFieldType())) {
                PluginAlgoXFunction function = pluginFunction(meta, infos.get(i));
                for (Object[] row : rows) {
                    row[i] = function.getPluginFieldValue(new RowX(row));
                }
            }
        }
        return new ListDataSet(meta, rows);
    }

    /** The data file's setting "pluginServices" maps a plugin service "<app>.<servicePath>" to its function's class. */
    private PluginAlgoXFunction pluginFunction(RowMeta meta, HRComplexObjFieldInfo info) {
        String className = JSON.parseObject(Store.get().setting("pluginServices")).getString(info.getPluginService());
        try {
            return (PluginAlgoXFunction) Class.forName(className)
                    .getConstructor(HRComplexObjContext.class, RowMeta.class, HRComplexObjFieldInfo.class)
                    .newInstance(context, meta, info);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public long queryDataCount(int start, int limit) {
        return queryRows(start, limit).size();
    }

    /** The DataSet column type of a field data type (a localestring column is a string column). */
    public static DataType algoType(DataTypeEnum type) {
        if (type == null) {
            return DataType.UnknownType;
        }
        switch (type) {
            case LONG:
                return DataType.LongType;
            case INTEGER:
                return DataType.IntegerType;
            case BIGDECIMAL:
                return DataType.BigDecimalType;
            case BOOLEAN:
                return DataType.BooleanType;
            case DATETIME:
                return DataType.DateType;
            default:
                return DataType.StringType;
        }
    }

    private List<Object[]> queryRows(int start, int limit) {
        List<HRComplexObjFieldInfo> infos = context.getComplexObjFieldInfoList();
        List<Object[]> rows = new ArrayList<>();
        for (Map<String, DynamicObject> joined : joinedRows()) {
            if (!matches(joined)) {
                continue;
            }
            Object[] values = new Object[infos.size()];
            for (int i = 0; i < values.length; i++) {
                HRComplexObjFieldInfo info = infos.get(i);
                if ("1".equals(info.getFieldType())) {
                    values[i] = convert(value(joined, info.getFieldPath()), info.getDataType());
                }
            }
            rows.add(values);
        }
        sort(rows, infos);
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return new ArrayList<>(rows.subList(from, to));
    }

    /** Each joined row maps an entity alias to its row (absent when a left join found none; an inner join drops it). */
    private List<Map<String, DynamicObject>> joinedRows() {
        List<JoinEntityCommonBo> entities = context.getJoinEntityList();
        JoinEntityCommonBo main = entities.stream().filter(e -> "main".equals(e.getType())).findFirst().orElse(null);
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        if (main == null) {
            return rows;
        }
        for (DynamicObject row : Store.get().query(main.getEntityNumber())) {
            Map<String, DynamicObject> joined = new HashMap<>();
            joined.put(main.getEntityAlias(), row);
            rows.add(joined);
        }
        for (JoinEntityCommonBo join : entities) {
            if (join == main) {
                continue;
            }
            List<DynamicObject> candidates = Store.get().query(join.getEntityNumber());
            List<JoinConditionBo> conditions = context.getJoinConditionMap().get(join.getEntityAlias());
            boolean inner = "inner".equals(context.getJoinTypeMap().get(join.getEntityAlias()));
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> row : rows) {
                boolean found = false;
                for (DynamicObject candidate : candidates) {
                    Map<String, DynamicObject> joined = new HashMap<>(row);
                    joined.put(join.getEntityAlias(), candidate);
                    if (holds(conditions, joined)) {
                        next.add(joined);
                        found = true;
                    }
                }
                if (!found && !inner) {
                    next.add(row);
                }
            }
            rows = next;
        }
        return rows;
    }

    /** Conditions are combined left to right, each by its logicType ("and"/"or") with what precedes it. */
    private static boolean holds(List<JoinConditionBo> conditions, Map<String, DynamicObject> joined) {
        Boolean result = null;
        for (JoinConditionBo condition : conditions == null ? Collections.<JoinConditionBo>emptyList() : conditions) {
            boolean one = holds(condition, joined);
            if (result == null) {
                result = one;
            } else {
                result = "or".equalsIgnoreCase(condition.getLogicType()) ? result || one : result && one;
            }
        }
        return result == null || result;
    }

    private static boolean holds(JoinConditionBo condition, Map<String, DynamicObject> joined) {
        Function<String, Object> valueOf = prop -> value(joined, prop);
        String op = condition.getCompareType() == null ? "=" : condition.getCompareType();
        Object right;
        if ("field".equals(condition.getRightPropType())) {
            right = valueOf.apply(condition.getRightProp());
            if (right == null) {
                return false;
            }
        } else {
            right = condition.getRightPropVal();
            if (right != null && op.endsWith("in")) {
                right = Arrays.asList(((String) right).split(","));
            }
        }
        return new QFilter(condition.getLeftProp(), op, right).test(valueOf);
    }

    private boolean matches(Map<String, DynamicObject> joined) {
        for (QFilter filter : context.getQFilterList()) {
            if (!filter.test(prop -> value(joined, prop))) {
                return false;
            }
        }
        return true;
    }

    /** The value of "<entityAlias>.<propertyPath>" on a joined row; a reference gives the id it holds. */
    private static Object value(Map<String, DynamicObject> joined, String prop) {
        int dot = prop.indexOf('.');
        DynamicObject row = joined.get(prop.substring(0, dot));
        if (row == null) {
            return null;
        }
        return row.get(Store.filterPath(row.getDynamicObjectType(), prop.substring(dot + 1)));
    }

    private static Object convert(Object value, DataTypeEnum type) {
        if (value instanceof Collection) {
            Collection<?> values = (Collection<?>) value;
            value = values.isEmpty() ? null : values.iterator().next();
        }
        if (value == null || type == null) {
            return value;
        }
        String text = value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : String.valueOf(value);
        try {
            switch (type) {
                case LONG:
                    return value instanceof Number ? (Object) ((Number) value).longValue() : Long.valueOf(text.trim());
                case INTEGER:
                    return value instanceof Number ? (Object) ((Number) value).intValue() : Integer.valueOf(text.trim());
                case BIGDECIMAL:
                    return value instanceof BigDecimal ? value : new BigDecimal(text.trim());
                case BOOLEAN:
                    return value instanceof Boolean ? value : Boolean.valueOf("true".equalsIgnoreCase(text) || "1".equals(text));
                case DATETIME:
                    return value instanceof Date ? value : null;
                case LOCALESTRING:
                    return value instanceof ILocaleString ? value : new LocaleString(text);
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The sort fields come in seq order, each naming a column of the query. */
    private void sort(List<Object[]> rows, List<HRComplexObjFieldInfo> infos) {
        Comparator<Object[]> order = null;
        for (SortFieldInfo sort : context.getSortFieldInfoList()) {
            int index = indexOf(infos, sort.getFieldAlias());
            Comparator<Object[]> one = (a, b) -> compare(a[index], b[index]);
            if (SortFieldInfo.SORTORD_DESC.equals(sort.getSortord())) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        if (order != null) {
            rows.sort(order);
        }
    }

    private static int indexOf(List<HRComplexObjFieldInfo> infos, String alias) {
        for (int i = 0; i < infos.size(); i++) {
            if (alias.equals(infos.get(i).getAlias())) {
                return i;
            }
        }
        return -1;
    }

    /** Nulls first; same-class comparables by their order; anything else by its text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        String textA = a instanceof ILocaleString ? ((ILocaleString) a).getLocaleValue() : String.valueOf(a);
        String textB = b instanceof ILocaleString ? ((ILocaleString) b).getLocaleValue() : String.valueOf(b);
        return textA.compareTo(textB);
    }
}
