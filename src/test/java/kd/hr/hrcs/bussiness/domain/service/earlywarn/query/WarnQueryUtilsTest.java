/*
 * Checks that WarnQueryUtils builds a DataSet for a warn scheme from its scene and the scene's
 * object template. The template supplies the main entity test_emp, the scene joins test_dept
 * through relation 301 on emp.dept = dept.id, and query fields are addressed by alias. Tests
 * change configuration rows through set() or loadJson, then query again and compare column aliases
 * and row values. The helpers drain the DataSet into sets, maps or name lists for comparison.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

class WarnQueryUtilsTest {

    /**
     * Dan has no dept, so a left join keeps him with a null dept.name and an inner join drops him.
     * Ann and Bob share R&D, and Cid is in Sales.
     */
    private static final String DATA = """
        {"schema": {"test_dept": {"fields": {"name": "string"}},
                    "test_emp": {"fields": {"name": "string", "level": "int", "dept": {"type": "ref", "ref": "test_dept"}}}},
         "data": {
          "test_dept": [{"id": 1, "name": "R&D"}, {"id": 2, "name": "Sales"}],
          "test_emp": [{"id": 11, "name": "Ann", "level": 3, "dept": 1}, {"id": 12, "name": "Bob", "level": 1, "dept": 1},
                       {"id": 13, "name": "Cid", "level": 2, "dept": 2}, {"id": 14, "name": "Dan", "level": 2}],
          "hrcs_warnobjtpl": [{"id": 100, "number": "T"}],
          "hrcs_warnscene": [{"id": 10, "number": "S", "warnobjtpl": 100}],
          "hrcs_warnscheme": [{"id": 1, "number": "W", "warnscene": 10}],
          "hrcs_warnscenejoinentity": [
            {"id": 201, "source": "warnobjtpl", "sourceid": 100, "entitynumber": "test_emp", "entityalias": "emp", "type": "main", "iscore": true},
            {"id": 202, "source": "warnscene", "sourceid": 10, "entitynumber": "test_dept", "entityalias": "dept", "type": "join", "index": 1}],
          "hrcs_warnsceneentityrel": [{"id": 301, "source": "warnscene", "sourceid": 10, "jointype": "left", "entityid": 201,
            "joinentityid": 202, "joinconditions": [{"leftprop": "emp.dept", "comparetype": "=", "rightproptype": "field",
            "rightprop": "dept.id", "logictype": "and"}]}],
          "hrcs_warnscenequeryfield": [
            {"id": 401, "source": "warnobjtpl", "sourceid": 100, "entitynumber": "test_emp", "fieldalias": "emp.name",
             "fieldname": "Name", "fieldpath": "test_emp.name", "valuetype": "string"},
            {"id": 402, "source": "warnobjtpl", "sourceid": 100, "entitynumber": "test_emp", "fieldalias": "emp.level",
             "fieldname": "Level", "fieldpath": "test_emp.level", "valuetype": "integer"},
            {"id": 403, "source": "warnscene", "sourceid": 10, "entitynumber": "test_dept", "fieldalias": "dept.name",
             "fieldname": "Dept", "fieldpath": "test_dept.name", "valuetype": "string"}]}}
        """;

    @BeforeEach
    void setUp() {
        Store.get().reset();
        Store.get().loadJson(DATA);
    }

    @Test
    void queriesTheMainEntityJoinedToTheSecond() {
        // An existing scheme returns a present Optional.
        DataSet dataSet = WarnQueryUtils.queryDataByWarnSchemeId(1L).get();
        assertEquals(new TreeSet<>(Arrays.asList("emp.name", "emp.level", "dept.name")), columns(dataSet));
        Map<String, List<Object>> rows = new HashMap<>();
        for (Map<String, Object> row : rows(dataSet)) {
            rows.put((String) row.get("emp.name"), Arrays.asList(row.get("emp.level"), row.get("dept.name")));
        }
        assertEquals(Map.of("Ann", Arrays.asList(3, "R&D"), "Bob", Arrays.asList(1, "R&D"),
            "Cid", Arrays.asList(2, "Sales"), "Dan", Arrays.asList(2, null)), rows);

        set("hrcs_warnsceneentityrel", 301L, "jointype", "inner");
        // The relation is changed in the store and the next query picks it up, so each call reads
        // the configuration again.
        assertEquals(List.of("Ann", "Bob", "Cid"), names(WarnQueryUtils.queryDataByWarnSchemeId(1L).get()));
    }

    @Test
    void templateAndSceneFiltersAndBaseConditionAreAndedAndCounted() {
        set("hrcs_warnobjtpl", 100L, "datafilter", "[{\"field\":\"emp.level\",\"op\":\">=\",\"value\":2}]");
        set("hrcs_warnscene", 10L, "datafilter", "[{\"field\":\"emp.name\",\"op\":\"!=\",\"value\":\"Dan\"}]");
        // The template filter level >= 2 keeps Ann, Cid and Dan, and the scene filter name != Dan
        // removes Dan; both filters apply together.
        assertEquals(List.of("Ann", "Cid"), names(WarnQueryUtils.queryDataByWarnSchemeId(1L).get()));

        set("hrcs_warnscene", 10L, "commoncondition", "[{\"ruleValueUnique\":\"dept.name\",\"operator\":\"=\"}]");
        set("hrcs_warnscheme", 1L, "basecondition", "{\"baseConditionBos\":["
            + "{\"ruleValueUnique\":\"dept.name\",\"operator\":\"=\",\"selectValue\":\"Sales\"},"
            + "{\"ruleValueUnique\":\"emp.level\",\"operator\":\"=\",\"selectValue\":\"\"}]}");
        // dept.name = Sales leaves only Cid. The emp.level entry has an empty selectValue; if it
        // applied "=" with an empty value, nothing would match, so it is expected to add no
        // restriction.
        assertEquals(List.of("Cid"), names(WarnQueryUtils.queryDataByWarnSchemeId(1L).get()));
        // The count applies the same filters as the row query, giving 1.
        assertEquals(1L, WarnQueryUtils.queryDataCountByWarnSchemeId(1L));
    }

    @Test
    void commonConditionOperatorReplacesTheSchemes() {
        set("hrcs_warnscene", 10L, "commoncondition", "[{\"ruleValueUnique\":\"emp.level\",\"operator\":\"in\"}]");
        set("hrcs_warnscheme", 1L, "basecondition",
            "{\"baseConditionBos\":[{\"ruleValueUnique\":\"emp.level\",\"operator\":\"=\",\"selectValue\":\"1,3\"}]}");
        // The scene's "in" replaces the scheme's "=", so "1,3" matches levels 1 and 3 (Bob and
        // Ann). Sets are compared because no order is asserted here.
        assertEquals(new TreeSet<>(List.of("Ann", "Bob")),
            new TreeSet<>(names(WarnQueryUtils.queryDataByWarnSchemeId(1L).get())));
    }

    @Test
    void sortsByMessageTableRowsAndHonoursStartAndLimit() {
        // Restates scheme 1 with its scene and adds a message table whose rows carry seqrule
        // values.
        Store.get().loadJson("""
            {"data": {"hrcs_warnscheme": [{"id": 1, "number": "W", "warnscene": 10, "msgtableentry": [
              {"dataline": "#dept.name", "seqrule": "1"}, {"dataline": "#emp.level", "seqrule": "3"},
              {"dataline": "#emp.name", "seqrule": "2"}]}]}}
            """);
        // The expected order is level descending (3, 2, 2, 1) with the Cid/Dan tie in name order.
        // dept.name does not lead the sort, since the two R&D rows, Ann and Bob, end up apart.
        assertEquals(List.of("Ann", "Cid", "Dan", "Bob"), names(WarnQueryUtils.queryDataByWarnSchemeId(1L).get()));
        // Start 1 and limit 2 skip the first sorted row and keep the next two.
        assertEquals(List.of("Cid", "Dan"), names(WarnQueryUtils.queryDataByWarnSchemeId(1L, 1, 2).get()));
        // The count ignores paging and sorting and still reports all four rows.
        assertEquals(4L, WarnQueryUtils.queryDataCountByWarnSchemeId(1L));
    }

    @Test
    void fieldOfRemovedJoinEntityIsDroppedWithCalculatedFieldsUsingIt() {
        // Field 404 points at test_gone, which is not among the scene's entities. Calculated field
        // 501 uses it, and 502 uses 501 as well as a valid field, so both are expected to be
        // dropped. 503 refers only to emp.level and should be kept.
        Store.get().loadJson("""
            {"data": {
              "hrcs_warnscenequeryfield": [{"id": 404, "source": "warnscene", "sourceid": 10, "entitynumber": "test_gone",
                "fieldalias": "gone.name", "fieldname": "Gone", "fieldpath": "test_gone.name", "valuetype": "string"}],
              "hrcs_warncalfield": [
                {"id": 501, "number": "c_gone", "name": "A", "index": 1, "valuetype": "string", "source": "warnfield",
                 "sourceid": 10, "reffieldentry": [{"reftype": "entityfield", "reffieldalias": "gone.name"}]},
                {"id": 502, "number": "c_deep", "name": "B", "index": 2, "valuetype": "string", "source": "warnfield",
                 "sourceid": 10, "reffieldentry": [{"reftype": "entityfield", "reffieldalias": "emp.name"},
                                                   {"reftype": "calfield", "refcalfield": 501}]},
                {"id": 503, "number": "c_kept", "name": "C", "index": 3, "valuetype": "integer", "source": "warnfield",
                 "sourceid": 100, "isselected": true, "reffieldentry": [{"reftype": "entityfield", "reffieldalias": "emp.level"}]}]}}
            """);
        // A kept calculated field appears as a column named by its number.
        assertEquals(new TreeSet<>(Arrays.asList("emp.name", "emp.level", "dept.name", "c_kept")),
            columns(WarnQueryUtils.queryDataByWarnSchemeId(1L).get()));
    }

    @Test
    void pluginFieldsAreFilledByTheirFunctionsUnderTheirNumbers() {
        // Plugin fields (confway "2") name a service key that pluginServices maps to a function
        // class. app1 belongs to a business cloud and app2 has none, and p_nocloud, the field on
        // app2, is expected to be missing from the columns.
        Store.get().loadJson("""
            {"settings": {"pluginServices": {
               "app1.demo": "kd.hr.hrcs.bussiness.domain.service.impl.DemoPluginAlgoXFunction",
               "app1.test": "kd.hr.hrcs.bussiness.domain.service.earlywarn.query.test.TestPluginAlgoXFunction"}},
             "data": {
              "bos_devportal_bizcloud": [{"id": "c1", "number": "HR"}],
              "bos_devportal_bizapp": [{"id": "a1", "number": "app1", "bizcloud": "c1"}, {"id": "a2", "number": "app2"}],
              "hrcs_warncalfield": [
                {"id": 511, "number": "p_demo", "name": "P", "index": 1, "valuetype": "string", "source": "warnfield",
                 "sourceid": 10, "confway": "2", "serviceclass": "app1.demo"},
                {"id": 512, "number": "p_test", "name": "T", "index": 2, "valuetype": "string", "source": "warnfield",
                 "sourceid": 10, "confway": "2", "serviceclass": "app1.test"},
                {"id": 513, "number": "p_nocloud", "name": "Q", "index": 3, "valuetype": "string", "source": "warnfield",
                 "sourceid": 10, "confway": "2", "serviceclass": "app2.path"}]}}
            """);
        DataSet dataSet = WarnQueryUtils.queryDataByWarnSchemeId(1L).get();
        assertEquals(new TreeSet<>(Arrays.asList("emp.name", "emp.level", "dept.name", "p_demo", "p_test")), columns(dataSet));
        for (Map<String, Object> row : rows(dataSet)) {
            // The demo function appends "_DEMO" to each row's emp.name, and the test function
            // yields either "aaa" or "bbb".
            assertEquals(row.get("emp.name") + "_DEMO", row.get("p_demo"));
            assertTrue(Set.of("aaa", "bbb").contains(row.get("p_test")));
        }
    }

    @Test
    void missingSchemeGivesEmptyResultAndZeroCount() {
        // An unknown scheme gives an empty Optional and a count of 0 rather than an exception.
        assertEquals(Optional.empty(), WarnQueryUtils.queryDataByWarnSchemeId(999L));
        assertEquals(0L, WarnQueryUtils.queryDataCountByWarnSchemeId(999L));
    }

    /**
     * Loads, changes and saves the row so that the next query, which reads from the store, sees
     * the new value.
     */
    private static void set(String entity, long id, String prop, Object value) {
        DynamicObject row = Store.get().load(entity, id);
        row.set(prop, value);
        Store.get().save(row);
    }

    private static Set<String> columns(DataSet dataSet) {
        // A TreeSet makes the column comparison independent of DataSet column order.
        Set<String> columns = new TreeSet<>();
        for (Field field : dataSet.getRowMeta().getFields()) {
            columns.add(field.getAlias());
        }
        return columns;
    }

    private static List<Map<String, Object>> rows(DataSet dataSet) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // This consumes the DataSet, so each test queries again instead of reusing one set. Values
        // are read by each field's alias.
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Map<String, Object> values = new HashMap<>();
            for (Field field : dataSet.getRowMeta().getFields()) {
                values.put(field.getAlias(), row.get(field.getAlias()));
            }
            rows.add(values);
        }
        return rows;
    }

    private static List<String> names(DataSet dataSet) {
        List<String> names = new ArrayList<>();
        // Names keep the DataSet's row order, so list assertions also check ordering.
        rows(dataSet).forEach(row -> names.add((String) row.get("emp.name")));
        return names;
    }
}
