// Stand-in for the HR base platform's work-role service helper: direct superiors from the assignments in the store.
package kd.hr.hbp.business.openservicehelper.hrpi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

public class HRPIWorkRoleServiceHelper {

    /**
     * Reads hrpi_depemp (person, superior -> hrpi_person): person id -> [{"person.id": superior person id}] over all
     * the person's assignments. Persons without a superior are left out; never null.
     */
    public static Map<Long, List<Map<String, Object>>> getDirectSuperior(List<Long> personIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (Long personId : personIds) {
            if (personId == null) {
                continue;
            }
            Set<Long> superiors = new LinkedHashSet<>();
            for (DynamicObject depemp : Store.get().query("hrpi_depemp", new QFilter("person.id", "=", personId))) {
                Long superior = HRPIRows.refId(depemp, "superior");
                if (superior != null) {
                    superiors.add(superior);
                }
            }
            putSuperiors(result, personId, superiors);
        }
        return result;
    }

    /** Reads hrpi_depemp.superior: depemp id -> [{"person.id": superior person id}]; never null. */
    public static Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (Long depempId : depempIds) {
            Long superior = HRPIRows.refId(Store.get().load("hrpi_depemp", depempId), "superior");
            if (superior != null) {
                putSuperiors(result, depempId, Collections.singleton(superior));
            }
        }
        return result;
    }

    private static void putSuperiors(Map<Long, List<Map<String, Object>>> result, Long key, Set<Long> superiors) {
        if (superiors.isEmpty()) {
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Long superior : superiors) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("person.id", superior);
            list.add(row);
        }
        result.put(key, list);
    }
}
