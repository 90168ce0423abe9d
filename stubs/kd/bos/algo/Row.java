// Stand-in for the host platform's DataSet row: values by column alias or position, with lenient typed reads.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import com.alibaba.fastjson.util.TypeUtils;

/** Typed reads convert leniently: null, blank or unconvertible values give null. */
public interface Row {

    /** The value of the column with that alias (null when there is none). */
    Object get(String alias);

    Object get(int index);

    default Long getLong(String alias) {
        Object v = get(alias);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        BigDecimal d = decimal(v);
        return d == null ? null : d.longValue();
    }

    default Integer getInteger(String alias) {
        Object v = get(alias);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        BigDecimal d = decimal(v);
        return d == null ? null : d.intValue();
    }

    default BigDecimal getBigDecimal(String alias) {
        return decimal(get(alias));
    }

    default String getString(String alias) {
        Object v = get(alias);
        return v == null ? null : String.valueOf(v);
    }

    /** A Date as is, a number as epoch millis, text as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    default Date getDate(String alias) {
        try {
            return TypeUtils.castToDate(get(alias));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BigDecimal decimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
