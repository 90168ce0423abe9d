package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist;

import java.util.List;

/**
 * 落库消息的一行表格数据：按表头顺序的各列显示值，整体序列化为 JSON 存储
 */
public class MsgDataRowBo {

    /**
     * 列数据，值可以为 null
     */
    private List<String> columnData;

    /**
     * Public so that the JSON serializer writes the column list.
     */
    public List<String> getColumnData() {
        return columnData;
    }

    public void setColumnData(List<String> columnData) {
        this.columnData = columnData;
    }
}
