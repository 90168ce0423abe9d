// Stand-in for the HR base platform's person service helper: org-team members and a person's main org, from the store.
package kd.hr.hbp.business.openservicehelper.hrpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

public class HRPIPersonServiceHelper {

    /** Reads hrpi_orgteamperson: orgteam (ref hrpi_adminorg) -> person (ref hrpi_person), valid startdate..enddate. */
    public static List<Map<String, Object>> getPersonByOrgteams(List<Long> orgTeamIds, Date date) {
        List<Map<String, Object>> persons = new ArrayList<>();
        for (DynamicObject row : Store.get().query("hrpi_orgteamperson", new QFilter("orgteam.id", "in", orgTeamIds))) {
            Long personId = HRPIRows.refId(row, "person");
            if (personId != null && HRPIRows.activeAt(row, date)) {
                Map<String, Object> person = new HashMap<>();
                person.put("person", personId);
                persons.add(person);
            }
        }
        return persons;
    }

    /** Reads hrpi_depemp (person, org, isprimary): the org of the person's primary assignment, else of the first; null if none. */
    public static Long getPersonMainOrgId(Long personId) {
        if (personId == null) {
            return null;
        }
        List<DynamicObject> depemps = Store.get().query("hrpi_depemp", new QFilter("person.id", "=", personId));
        DynamicObject main = depemps.stream().filter(row -> row.getBoolean("isprimary")).findFirst()
                .orElse(depemps.isEmpty() ? null : depemps.get(0));
        return HRPIRows.refId(main, "org");
    }
}
