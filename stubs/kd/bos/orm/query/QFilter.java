// Stand-in for the host platform's query filter: a condition with and/or nests, evaluated in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.regex.Pattern;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * Operators: =, !=, <>, >, >=, <, <=, in, not in, like (% wildcard), is null, is not null.
 * Numbers compare numerically (a String that parses as a number compares with a Number), dates
 * by time, booleans with "1"/"true", anything else by string. The root condition and then each
 * nest are evaluated in order, left to right, each nest joined by its and/or. and/or modify this
 * filter in place.
 */
public class QFilter {

    private String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) nests.add(new QFilterNest(filter, true));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(filter, false));
        return this;
    }

    /** The root condition without its nests (the only form callers ask for). */
    public QFilter __copy(boolean withNests) {
        return new QFilter(property, cp, value);
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public List<QFilterNest> getNests(boolean withChildren) {
        return nests;
    }

    /** valueOf gives the value of a property; a Collection means any of its values. A numeric property (as in "1=1") is itself the value. */
    public boolean test(Function<String, Object> valueOf) {
        boolean result = matches(numeric(property) ? new BigDecimal(property.trim()) : valueOf.apply(property));
        for (QFilterNest nest : nests) {
            result = nest.isAnd() ? result && nest.getFilter().test(valueOf) : result || nest.getFilter().test(valueOf);
        }
        return result;
    }

    /** "prop op value", or "(root) AND (nest) OR (nest)"; QFilter.of reads it back. */
    @Override
    public String toString() {
        String root = property + " " + cp + (cp.endsWith("null") ? "" : " " + literal(value));
        if (nests.isEmpty()) {
            return root;
        }
        StringBuilder sb = new StringBuilder("(").append(root).append(')');
        for (QFilterNest nest : nests) {
            sb.append(nest.isAnd() ? " AND (" : " OR (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** Parses the toString() grammar, e.g. "1=1", "a=1001", "(age >= 30) AND (name like 'A%')". */
    public static QFilter of(String expr) {
        return new Parser(expr).expression();
    }

    public static class QFilterNest {

        private final QFilter filter;
        private final boolean and;

        private QFilterNest(QFilter filter, boolean and) {
            this.filter = filter;
            this.and = and;
        }

        public QFilter getFilter() {
            return filter;
        }

        public boolean isAnd() {
            return and;
        }
    }

    private boolean matches(Object left) {
        if (!(left instanceof Collection)) {
            return matchOne(left);
        }
        List<Object> lefts = list(left);
        return lefts.isEmpty() ? matchOne(null) : lefts.stream().anyMatch(this::matchOne);
    }

    private boolean matchOne(Object left) {
        switch (cp) {
            case "is null":
                return norm(left) == null;
            case "is not null":
                return norm(left) != null;
            case "=":
                return eq(left, value);
            case "!=":
            case "<>":
                return !eq(left, value);
            case ">":
                return ordered(left) && compare(left, value) > 0;
            case ">=":
                return ordered(left) && compare(left, value) >= 0;
            case "<":
                return ordered(left) && compare(left, value) < 0;
            case "<=":
                return ordered(left) && compare(left, value) <= 0;
            case "in":
                return list(value).stream().anyMatch(v -> eq(left, v));
            case "not in":
                return list(value).stream().noneMatch(v -> eq(left, v));
            case "like":
                Object l = norm(left);
                Object r = norm(value);
                if (l == null || r == null) {
                    return false;
                }
                StringJoiner regex = new StringJoiner(".*");
                for (String part : String.valueOf(r).split("%", -1)) {
                    regex.add(Pattern.quote(part));
                }
                return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(String.valueOf(l)).matches();
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    /** Ordering comparisons fail when either side is null. */
    private boolean ordered(Object left) {
        return norm(left) != null && norm(value) != null;
    }

    private static List<Object> list(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        return v instanceof Object[] ? Arrays.asList((Object[]) v) : Collections.singletonList(v);
    }

    private static Object norm(Object v) {
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    /** Both sides non-null. */
    private static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return TypeUtils.castToDate(a).compareTo(TypeUtils.castToDate(b));
        }
        if (a instanceof Number && numeric(b) || b instanceof Number && numeric(a)) {
            return new BigDecimal(String.valueOf(a).trim()).compareTo(new BigDecimal(String.valueOf(b).trim()));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean numeric(Object v) {
        if (v instanceof Number) {
            return true;
        }
        try {
            new BigDecimal(String.valueOf(v).trim());
            return v instanceof String;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return "1".equals(String.valueOf(v).trim()) || "true".equalsIgnoreCase(String.valueOf(v).trim());
    }

    /** null and numbers bare, a collection as (a,b), anything else quoted. */
    private static String literal(Object v) {
        v = norm(v);
        if (v == null || v instanceof Number) {
            return String.valueOf(v);
        }
        if (v instanceof Collection) {
            StringJoiner joiner = new StringJoiner(",", "(", ")");
            list(v).forEach(one -> joiner.add(literal(one)));
            return joiner.toString();
        }
        return "'" + String.valueOf(v).replace("'", "''") + "'";
    }

    /** Reads what toString() writes (bare values are null or whole numbers); terms are joined left to right by AND / OR. */
    private static final class Parser {

        private final String s;
        private int i;

        private Parser(String s) {
            this.s = s;
        }

        private QFilter expression() {
            QFilter filter = term();
            while (true) {
                skip();
                if (word("and")) {
                    filter.and(term());
                } else if (word("or")) {
                    filter.or(term());
                } else {
                    return filter;
                }
            }
        }

        private QFilter term() {
            skip();
            if (peek() == '(') {
                i++;
                QFilter filter = expression();
                skip();
                i++;
                return filter;
            }
            String property = token(" \t\r\n=!<>()");
            skip();
            String op = operator();
            return new QFilter(property, op, op.endsWith("null") ? null : value());
        }

        private String operator() {
            for (String op : new String[]{"!=", "<>", ">=", "<=", "=", ">", "<"}) {
                if (s.startsWith(op, i)) {
                    i += op.length();
                    return op;
                }
            }
            int start = i;
            for (String op : new String[]{"is not null", "is null", "not in", "in", "like"}) {
                i = start;
                boolean ok = true;
                for (String w : op.split(" ")) {
                    skip();
                    ok = ok && word(w);
                }
                if (ok) {
                    return op;
                }
            }
            throw new IllegalArgumentException("cannot parse filter at " + start + ": " + s);
        }

        private Object value() {
            skip();
            char c = peek();
            if (c == '(') {
                i++;
                List<Object> values = new ArrayList<>();
                do {
                    values.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return values;
            }
            if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '\'' || s.startsWith("''", i); i++) {
                    if (s.charAt(i) == '\'') {
                        i++;
                    }
                    sb.append(s.charAt(i));
                }
                i++;
                return sb.toString();
            }
            String token = token(" \t\r\n(),");
            return "null".equals(token) ? null : Long.valueOf(token);
        }

        private String token(String stops) {
            int start = i;
            while (i < s.length() && stops.indexOf(s.charAt(i)) < 0) {
                i++;
            }
            return s.substring(start, i);
        }

        private boolean word(String w) {
            boolean ok = s.regionMatches(true, i, w, 0, w.length());
            if (ok) {
                i += w.length();
            }
            return ok;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private char peek() {
            return i < s.length() ? s.charAt(i) : '\0';
        }
    }
}
