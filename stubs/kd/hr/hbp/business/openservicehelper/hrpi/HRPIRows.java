// Stand-in helper (HR base platform): reads rows of the HR person entities from the in-memory store.
package kd.hr.hbp.business.openservicehelper.hrpi;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

public final class HRPIRows {

    private HRPIRows() {
    }

    public static List<DynamicObject> query(String entityNumber, QFilter... filters) {
        return Store.get().query(entityNumber, filters);
    }

    /** The id a reference property points to, as a Long; null when the row or the reference is empty. */
    public static Long refId(DynamicObject row, String ref) {
        Object id = row == null ? null : row.get(ref + ".id");
        return id instanceof Number && ((Number) id).longValue() != 0L ? ((Number) id).longValue() : null;
    }

    /** Whether the row's startdate..enddate (either may be empty = open) covers the date. */
    public static boolean activeAt(DynamicObject row, Date date) {
        Date start = row.getDate("startdate");
        Date end = row.getDate("enddate");
        return (start == null || !start.after(date)) && (end == null || !end.before(date));
    }
}
