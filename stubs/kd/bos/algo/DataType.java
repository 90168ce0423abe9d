// Stand-in for the host platform's DataType: the type of a DataSet column (one shared constant per type).
package kd.bos.algo;

public final class DataType {

    public static final DataType StringType = new DataType();
    public static final DataType LongType = new DataType();
    public static final DataType IntegerType = new DataType();
    public static final DataType BigDecimalType = new DataType();
    public static final DataType BooleanType = new DataType();
    public static final DataType DateType = new DataType();
    public static final DataType UnknownType = new DataType();

    private DataType() {
    }
}
