// Stand-in for the host platform's DataSet implementation: rows held in memory as Object[] in column order.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class ListDataSet implements DataSet {

    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;

    public ListDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        return new ArrayRow(meta, rows.get(pos++));
    }

    /** Rows are never changed in place, so the copy shares them. */
    @Override
    public DataSet copy() {
        return new ListDataSet(meta, rows.subList(pos, rows.size()));
    }

    @Override
    public DataSet filter(String expr) {
        QFilter filter = QFilter.of(expr);
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : take()) {
            if (filter.test(alias -> valueOf(meta, row, alias))) {
                kept.add(row);
            }
        }
        return new ListDataSet(meta, kept);
    }

    @Override
    public DataSet union(DataSet other) {
        int count = meta.getFieldCount();
        List<Object[]> all = take();
        while (other.hasNext()) {
            Row row = other.next();
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                values[i] = row.get(i);
            }
            all.add(values);
        }
        return new ListDataSet(meta, all);
    }

    @Override
    public DataSet distinct() {
        Set<List<Object>> seen = new LinkedHashSet<>();
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : take()) {
            if (seen.add(Arrays.asList(row))) {
                kept.add(row);
            }
        }
        return new ListDataSet(meta, kept);
    }

    @Override
    public DataSet map(MapFunction f) {
        RowMeta resultMeta = f.getResultRowMeta();
        List<Object[]> mapped = new ArrayList<>();
        for (Object[] row : take()) {
            mapped.add(f.map(new ArrayRow(meta, row)));
        }
        return new ListDataSet(resultMeta, mapped);
    }

    @Override
    public void close() {
        rows.clear();
    }

    /** The unread rows, leaving this set consumed. */
    private List<Object[]> take() {
        List<Object[]> left = new ArrayList<>(rows.subList(pos, rows.size()));
        pos = rows.size();
        return left;
    }

    /** The value of the column with that alias; null when there is no such column. */
    private static Object valueOf(RowMeta meta, Object[] row, String alias) {
        Field[] fields = meta.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getAlias().equals(alias)) {
                return row[i];
            }
        }
        return null;
    }

    private static final class ArrayRow implements Row {
        private final RowMeta meta;
        private final Object[] values;

        ArrayRow(RowMeta meta, Object[] values) {
            this.meta = meta;
            this.values = values;
        }

        @Override
        public Object get(String alias) {
            return valueOf(meta, values, alias);
        }

        @Override
        public Object get(int index) {
            return values[index];
        }
    }
}
