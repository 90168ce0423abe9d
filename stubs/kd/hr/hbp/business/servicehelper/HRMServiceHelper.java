// Stand-in for the HR base platform's remote HR service call: each known service method answered from rows of the store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.hr.hbp.business.openservicehelper.hrpi.HRPIRows;
import kd.hr.hbp.business.openservicehelper.hrpi.HRPIWorkRoleServiceHelper;

public class HRMServiceHelper {

    /** Throws IllegalArgumentException for a service method it does not know. */
    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        switch (serviceName + "." + methodName) {
            case "IHRPIPersonService.getUserIdByPersonInfo":
                return getUserIdByPersonInfo((Map<String, List<Long>>) args[0]);
            case "IHRPIPersonService.queryPersonInfoByUserIds":
                return queryPersonInfoByUserIds((List<Long>) args[0]);
            case "IHRPIEmployeeService.listEmployees":
                return listEmployees((List<Long>) args[0]);
            case "IHRPIWorkRoleService.getDirectSuperior":
                return HRPIWorkRoleServiceHelper.getDirectSuperior((List<Long>) args[0]);
            case "IHRPIChargeService.queryChargePersonByOrgId":
                return queryChargePersonByOrgId((List<Long>) args[0], (Date) args[1]);
            case "IHRCSPermManageService.getPropDimensionMappingByEntity":
                return getPropDimensionMappingByEntity((String) args[0]);
            case "IHRCSDataPermissionService.getDataRule":
                return getDataRule((Long) args[0], (String) args[2]);
            default:
                throw new IllegalArgumentException("Unknown HR service " + appId + "/" + serviceName + "." + methodName);
        }
    }

    /** Reads hrpi_person.user (ref bos_user), via hrpi_employee.person for employees: {success, data: {id -> {user}}}. */
    private static Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        Map<Long, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, List<Long>> entry : idMaps.entrySet()) {
            boolean employee = "employee".equals(entry.getKey());
            for (Long id : entry.getValue()) {
                Long personId = employee ? HRPIRows.refId(Store.get().load("hrpi_employee", id), "person") : id;
                Long userId = personId == null ? null : HRPIRows.refId(Store.get().load("hrpi_person", personId), "user");
                if (userId != null) {
                    data.put(id, one("user", userId));
                }
            }
        }
        return answer(data);
    }

    /** Reads hrpi_person.user: {success, data: {userId -> {person}}}. */
    private static Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        Map<Long, Object> data = new LinkedHashMap<>();
        for (Long userId : userIds) {
            List<DynamicObject> persons = userId == null ? new ArrayList<>()
                    : Store.get().query("hrpi_person", new QFilter("user.id", "=", userId));
            if (persons.isEmpty()) {
                continue;
            }
            data.put(userId, one("person", ((Number) persons.get(0).getPkValue()).longValue()));
        }
        return answer(data);
    }

    /** Reads hrpi_employee.person: [{id: employee id, person: person id}] for the employees found. */
    private static List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        List<Map<String, Object>> employees = new ArrayList<>();
        for (Long id : employeeIds) {
            DynamicObject employee = Store.get().load("hrpi_employee", id);
            if (employee != null) {
                Map<String, Object> row = one("id", id);
                row.put("person", HRPIRows.refId(employee, "person"));
                employees.add(row);
            }
        }
        return employees;
    }

    /** Reads hrpi_orgcharge (org -> hrpi_adminorg, person, valid startdate..enddate): {orgId -> [{person}]}. */
    private static Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> orgIds, Date date) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            if (orgId == null) {
                continue;
            }
            List<Map<String, Object>> charges = new ArrayList<>();
            for (DynamicObject row : Store.get().query("hrpi_orgcharge", new QFilter("org.id", "=", orgId))) {
                Long personId = HRPIRows.refId(row, "person");
                if (personId != null && HRPIRows.activeAt(row, date)) {
                    charges.add(one("person", personId));
                }
            }
            if (!charges.isEmpty()) {
                result.put(orgId, charges);
            }
        }
        return result;
    }

    /** Reads hbp_propdimension (entitynumber, property, dimensionid): {property -> {dimensionid: Long}}. */
    private static Map<String, Map<String, Object>> getPropDimensionMappingByEntity(String entityNumber) {
        Map<String, Map<String, Object>> mapping = new LinkedHashMap<>();
        for (DynamicObject row : Store.get().query("hbp_propdimension", new QFilter("entitynumber", "=", entityNumber))) {
            mapping.put(row.getString("property"), one("dimensionid", row.getLong("dimensionid")));
        }
        return mapping;
    }

    /**
     * Reads hbp_datarule (user -> bos_user, entitynumber, property, values comma-separated): the user's rules on the
     * entity, each "property in values", ANDed into one QFilter; null when there is none. App, permission item and
     * params are not used.
     */
    private static QFilter getDataRule(Long userId, String entityNumber) {
        QFilter rule = null;
        for (DynamicObject row : Store.get().query("hbp_datarule", new QFilter("user.id", "=", userId),
                new QFilter("entitynumber", "=", entityNumber))) {
            List<Object> values = new ArrayList<>();
            for (String value : row.getString("values").split(",")) {
                values.add(number(value.trim()));
            }
            QFilter one = new QFilter(row.getString("property"), "in", values);
            if (rule == null) {
                rule = one;
            } else {
                rule.and(one);
            }
        }
        return rule;
    }

    private static Object number(String value) {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> answer(Map<Long, Object> data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", Boolean.TRUE);
        answer.put("data", data);
        return answer;
    }
}
