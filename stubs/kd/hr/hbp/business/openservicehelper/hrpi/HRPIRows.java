// Stand-in helper (HR base platform): reference ids and validity dates of the HR person entities' rows in the store.
package kd.hr.hbp.business.openservicehelper.hrpi;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRPIRows {

    private HRPIRows() {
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
