// Stand-in for the host platform's RowMeta: the columns of a DataSet, in column order.
package kd.bos.algo;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public int getFieldCount() {
        return fields.length;
    }

    /** The live Field whose alias is given, or null. */
    public Field getField(String alias) {
        for (Field field : fields) {
            if (field.getAlias().equals(alias)) {
                return field;
            }
        }
        return null;
    }

    public Field[] getFields() {
        return fields;
    }
}
