/*
 * Snapshot of one DataSet row: the constructor copies each column's alias and value by position,
 * and both reads are then answered from these two arrays alone.
 */
package kd.hr.hrcs.common.model.earlywarn.ds;

import java.util.Objects;

import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * 预警数据行：把 DataSet 当前行的值按列复制下来，DataSet 读完或关闭后仍可按字段别名取值。
 * The typed reads are Row's own.
 */
public class WarnDataRow implements Row {
    /** 列别名，按列顺序 */
    private final String[] aliases;
    /** 列值，按列顺序 */
    private final Object[] values;

    /**
     * Copies by column index, so value i pairs with the alias of field i; the source row must
     * offer as many columns as the meta lists.
     */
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
        // Linear scan in column order, so the first column wins when aliases repeat.
        for (int i = 0; i < aliases.length; i++) {
            if (Objects.equals(aliases[i], alias)) {
                return values[i];
            }
        }
        return null;
    }

    @Override
    public Object get(int index) {
        // An index outside the column range throws ArrayIndexOutOfBoundsException instead of
        // returning null.
        return values[index];
    }
}
