// Stand-in for the host platform's DataSet column: name, alias (the name at start) and data type; renamable in place.
package kd.bos.algo;

public class Field {

    private String name;
    private String alias;
    private final DataType dataType;

    public Field(String name, DataType dataType) {
        this.name = name;
        this.alias = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public DataType getDataType() {
        return dataType;
    }
}
