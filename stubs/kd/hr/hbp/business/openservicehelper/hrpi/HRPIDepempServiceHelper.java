// Stand-in for the HR base platform's assignment (depemp) service helper: the person and employee of an assignment.
package kd.hr.hbp.business.openservicehelper.hrpi;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

public class HRPIDepempServiceHelper {

    /** Reads hrpi_depemp (person, employee refs): {"person_id", "employee_id"} -> Long; empty when the row is absent. */
    public static Map<String, Long> getDepempIds(Long depempId) {
        Map<String, Long> ids = new HashMap<>();
        DynamicObject depemp = Store.get().load("hrpi_depemp", depempId);
        if (depemp != null) {
            putIfPresent(ids, "person_id", HRPIRows.refId(depemp, "person"));
            putIfPresent(ids, "employee_id", HRPIRows.refId(depemp, "employee"));
        }
        return ids;
    }

    private static void putIfPresent(Map<String, Long> ids, String key, Long id) {
        if (id != null) {
            ids.put(key, id);
        }
    }
}
