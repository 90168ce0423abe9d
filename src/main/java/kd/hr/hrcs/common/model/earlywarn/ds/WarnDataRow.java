package kd.hr.hrcs.common.model.earlywarn.ds;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * 预警数据行：把 DataSet 当前行的值按列复制下来，DataSet 读完或关闭后仍可按字段别名取值。
 * Typed getters convert leniently: null, blank or unconvertible values give null.
 */
public class WarnDataRow implements Row {
    /** 列别名，按列顺序 */
    private final String[] aliases;
    /** 列值，按列顺序 */
    private final Object[] values;

    public WarnDataRow(RowMeta rowMeta, Row row) {
        Field[] fields = rowMeta.getFields();
        this.aliases = new String[fields.length];
        this.values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            aliases[i] = fields[i].getAlias();
            values[i] = row.get(i);
        }
    }

    /**
     * 按字段别名取值；没有该列时返回 null。
     */
    @Override
    public Object get(String alias) {
        for (int i = 0; i < aliases.length; i++) {
            if (Objects.equals(aliases[i], alias)) {
                return values[i];
            }
        }
        return null;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Long getLong(String alias) {
        Object value = get(alias);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        BigDecimal decimal = toDecimal(value);
        return decimal == null ? null : decimal.longValue();
    }

    @Override
    public Integer getInteger(String alias) {
        Object value = get(alias);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        BigDecimal decimal = toDecimal(value);
        return decimal == null ? null : decimal.intValue();
    }

    @Override
    public BigDecimal getBigDecimal(String alias) {
        return toDecimal(get(alias));
    }

    @Override
    public String getString(String alias) {
        Object value = get(alias);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Date 原样返回，数字按毫秒数，文本按 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 解析。
     */
    @Override
    public Date getDate(String alias) {
        Object value = get(alias);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = String.valueOf(value).trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException exception) {
            return null;
        }
    }

    private static BigDecimal toDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (int i = 0; i < aliases.length; i++) {
            builder.append(i == 0 ? "" : ", ").append(aliases[i]).append('=').append(values[i]);
        }
        return builder.append('}').toString();
    }
}
