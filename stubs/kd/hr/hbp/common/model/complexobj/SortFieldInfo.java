// Stand-in for the HR base platform's sort column of a complex-object query.
package kd.hr.hbp.common.model.complexobj;

public class SortFieldInfo {

    public static final String SORTORD_ASC = "asc";
    public static final String SORTORD_DESC = "desc";

    private String fieldAlias;
    private String sortord;
    private DataTypeEnum dataType;
    private boolean dependSort;
    /** The message-table row; the list comes in seq order, so earlier entries sort first. */
    private int seq;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getSortord() {
        return sortord;
    }

    public void setSortord(String sortord) {
        this.sortord = sortord;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public void setDependSort(boolean dependSort) {
        this.dependSort = dependSort;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public String toString() {
        return fieldAlias + " " + sortord;
    }
}
