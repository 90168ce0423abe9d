/*
 * Tests WarningSceneService against one fixed data set: template 1 with scenes 10 and 11, their
 * join entities, relations, query fields, schemes and calculated fields, plus apps and message
 * channels. setUp clears the Store and reloads that data before every test, so each test sees the
 * same rows whatever ran before it. The tests cover how scene 10's join entities, relations and
 * query fields are assembled, which aliases a scene's schemes refer to, how fields are read from
 * the page cache and given combo items, and how a cloud number and public accounts are found.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.store.Store;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

class WarningSceneServiceTest {

    /**
     * "schema" declares the entity fields the services resolve: gender is a combo with two items
     * and person references test_person. Row 103 is a template join that is not core. Rows 102 and
     * 104 belong to scene 10. Relation 201 joins 101 to 102 for scene 10, while relation 202
     * belongs to scene 11. Scene field 311 shares alias emp.name with template field 301. Schemes
     * 501 and 502 both use scene 10. In the mobileappconfig values the doubled backslashes become
     * \" in the Java string, so each value is a JSON array held inside a JSON string.
     */
    private static final String DATA = """
        {"schema": {
           "test_person": {"fields": {"number": "string"}},
           "test_emp": {"fields": {"name": "string", "active": "boolean", "level": "int",
              "gender": {"type": "combo", "items": [{"value": "1", "name": "male"}, {"value": "2", "name": "female"}]},
              "person": {"type": "ref", "ref": "test_person"}}}},
         "data": {
           "bos_entityobject": [{"id": "test_emp", "number": "test_emp", "name": "Employee"},
                                {"id": "test_person", "number": "test_person", "name": "Person"}],
           "hrcs_warnobjtpl": [{"id": 1}],
           "hrcs_warnscene": [{"id": 10, "warnobjtpl": 1}, {"id": 11, "warnobjtpl": 1}],
           "hrcs_warnscenejoinentity": [
             {"id": 101, "source": "warnobjtpl", "sourceid": 1, "entitynumber": "test_emp", "entityalias": "emp", "type": "main", "iscore": true},
             {"id": 103, "source": "warnobjtpl", "sourceid": 1, "entitynumber": "test_person", "entityalias": "tpl", "type": "join", "iscore": false},
             {"id": 104, "source": "warnscene", "sourceid": 10, "entitynumber": "test_person", "entityalias": "per3", "type": "join", "longnumber": "0!1!3"},
             {"id": 102, "source": "warnscene", "sourceid": 10, "entitynumber": "test_person", "entityalias": "perδ2", "type": "join", "index": 1}],
           "hrcs_warnsceneentityrel": [
             {"id": 201, "source": "warnscene", "sourceid": 10, "jointype": "left", "entityid": 101, "joinentityid": 102, "joinconditions": [
               {"leftprop": "emp.person", "comparetype": "=", "rightproptype": "field", "rightprop": "perδ2.id", "rightpropval": "x", "logictype": "and"},
               {"leftprop": "perδ2.number", "comparetype": "=", "rightproptype": "value", "rightprop": "y", "rightpropval": "P1", "logictype": "or"}]},
             {"id": 202, "source": "warnscene", "sourceid": 11, "jointype": "left", "entityid": 101, "joinentityid": 104}],
           "hrcs_warnscenequeryfield": [
             {"id": 301, "source": "warnobjtpl", "sourceid": 1, "entitynumber": "test_emp", "fieldalias": "emp.name", "fieldname": "Name", "fieldpath": "test_emp.name", "valuetype": "string", "controltype": "text"},
             {"id": 302, "source": "warnobjtpl", "sourceid": 1, "entitynumber": "test_emp", "fieldalias": "emp.person.number", "fieldname": "Person no", "fieldpath": "test_emp.person.number", "complextype": "basedata", "valuetype": "string"},
             {"id": 311, "source": "warnscene", "sourceid": 10, "entitynumber": "test_emp", "fieldalias": "emp.name", "fieldname": "Scene name", "fieldpath": "test_emp.name", "valuetype": "string"},
             {"id": 312, "source": "warnscene", "sourceid": 10, "entitynumber": "test_emp", "fieldalias": "empδ2.person.id", "fieldname": "Person", "fieldpath": "test_emp.person.id", "complextype": "basedata", "valuetype": "long"}],
           "hrcs_warnscheme": [{"id": 501, "warnscene": 10}, {"id": 502, "warnscene": 10}],
           "hrcs_warncalfield": [
             {"id": 601, "number": "c1", "source": "warnscheme", "sourceid": 501, "reffieldentry": [
               {"reftype": "entityfield", "reffieldalias": "emp.name"}, {"reftype": "calfield", "refcalfield": 603}]},
             {"id": 602, "number": "c2", "source": "warnscheme", "sourceid": 502, "reffieldentry": [{"reftype": "entityfield", "reffieldalias": "emp.name"}]},
             {"id": 603, "number": "c3", "source": "warnfield", "sourceid": 10}],
           "bos_devportal_bizcloud": [{"id": "cl1", "number": "HR"}],
           "bos_devportal_bizapp": [{"id": "a1", "number": "hrapp", "isv": "acme", "bizcloud": "cl1"}, {"id": "a2", "number": "loose", "isv": "acme"}],
           "msg_channel": [{"id": 1, "number": "email", "mobileappconfig": "[{\\"pubaccname\\": \\"Mail\\"}]"},
             {"id": 2, "number": "yunzhijia", "mobileappconfig": "[{\\"pubaccname\\": \\"HR news\\", \\"pubaccnumber\\": \\"N1\\", \\"appid\\": \\"AP\\", \\"pubaccapiurl\\": \\"http://api\\", \\"accrediturl\\": \\"http://auth\\", \\"pubaccid\\": \\"ID1\\"}]"}]}}
        """;

    /**
     * The same singleton serves every test, and only the Store reload in setUp separates one
     * test's data from the next.
     */
    private final WarningSceneService service = WarningSceneService.getInstance();

    @BeforeEach
    void setUp() {
        // Reset comes before load so that no rows saved by an earlier test remain alongside the
        // fresh data.
        Store.get().reset();
        Store.get().loadJson(DATA);
    }

    private static Map<String, WarnQueryFieldBo> byAlias(List<WarnQueryFieldBo> fields) {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so this helper also
        // checks that each alias appears only once in the result.
        return fields.stream().collect(Collectors.toMap(WarnQueryFieldBo::getFieldAlias, f -> f));
    }

    @Test
    void sceneJoinEntitiesRelationsAndQueryFields() {
        DynamicObject scene = service.loadSceneDyById(10L);

        // core template entity, then the scene's; non-core template rows left out; sorted by long number
        List<WarnJoinEntityBo> joins = service.queryAllJoinEntitiesAndAssemble(scene);
        // Row 101 gets "0", row 102 (index 1) gets "0!1", and row 104 keeps its stored "0!1!3".
        // The rows come back sorted by long number even though 104 is stored before 102. Row 103
        // is absent because its iscore is false.
        assertEquals(List.of("0", "0!1", "0!1!3"), joins.stream().map(WarnJoinEntityBo::getLongNumber).collect(Collectors.toList()));
        assertEquals(List.of("101", "102", "104"), joins.stream().map(WarnJoinEntityBo::getId).collect(Collectors.toList()));
        assertNull(joins.get(0).getParentLongNumber());
        // The parent is the long number with its last segment cut off, so "0!1!3" gives "0!1". The
        // level is the count of "!" separators: "0!1!3" has two, which gives level 2.
        assertEquals("0!1", joins.get(2).getParentLongNumber());
        assertEquals(2, joins.get(2).getLevel());
        // The main entity takes the name of its bos_entityobject row. Alias perδ2 gives "Person2",
        // the entity name followed by the 2 that comes after δ.
        assertEquals("Employee", joins.get(0).getDisplayName());
        assertEquals("Person2", joins.get(1).getDisplayName());

        List<WarnEntityRelationBo> rels = service.queryAllEntityRelationsAndAssemble(scene);
        // Only relation 201 belongs to scene 10, because relation 202 has sourceid 11.
        assertEquals(1, rels.size());
        // The string lists entity, alias, join type, joined entity, alias, then the conditions
        // each led by its logic type, and ends with the id, both entity row ids, the source and
        // the source id.
        assertEquals("test_emp emp left test_person perδ2 on [and emp.person = perδ2.id, or perδ2.number = P1]"
                + " (201,101,102,warnscene,10)", rels.get(0).toString());
        JoinConditionBo valueCondition = rels.get(0).getConditions().get(1);
        // Only the side that matches rightproptype survives. The value condition loses its
        // rightprop "y" and keeps "P1", and the field condition loses its rightpropval "x".
        assertNull(valueCondition.getRightProp());
        assertNull(rels.get(0).getConditions().get(0).getRightPropVal());

        // a scene field wins over the template field of the same alias
        Map<String, WarnQueryFieldBo> all = byAlias(service.queryAllQueryFieldsAndAssemble(scene));
        // Template field 302 stays, scene field 312 is added, and only one emp.name remains.
        assertEquals(Set.of("emp.name", "emp.person.number", "empδ2.person.id"), all.keySet());
        WarnQueryFieldBo name = all.get("emp.name");
        assertEquals("311", name.getId());
        assertEquals("Scene name", name.getFieldName().getLocaleValue());
        // The field number is the field path with the leading entity number removed:
        // "test_emp.name" gives "name" and "test_emp.person.number" gives "person.number".
        assertEquals("name", name.getFieldNumber());
        assertEquals("Employee", name.getEntityName());
        WarnQueryFieldBo personNo = all.get("emp.person.number");
        assertEquals("person.number", personNo.getFieldNumber());
        // For a basedata field, the base data number comes from the schema reference of person
        // (test_person) and the id type is long.
        assertEquals("test_person", personNo.getBaseDataNum());
        assertEquals("long", personNo.getBaseDataIdType());
        // For query fields the δ2 part of the alias is appended to the entity name as it stands, δ
        // included.
        assertEquals("Employeeδ2", all.get("empδ2.person.id").getEntityName());

        List<WarnQueryFieldBo> byName = service.queryAllQueryFieldsByFieldAliasAndAssemble(scene, Set.of("emp.name"));
        // The alias filter works on the merged list, so for emp.name the scene's 311 is returned
        // and not the template's 301.
        assertEquals(List.of("311"), byName.stream().map(WarnQueryFieldBo::getId).collect(Collectors.toList()));
        // an empty alias set filters nothing: all of the scene's own fields
        assertEquals(Set.of("311", "312"), service.querySceneQueryFieldsByFieldAliasAndAssemble(scene, Collections.emptySet())
                .stream().map(WarnQueryFieldBo::getId).collect(Collectors.toSet()));
        // This call returns the scene's own fields only, the same two as the unfiltered scene
        // query above.
        assertEquals(Set.of("311", "312"), service.queryWarnQueryFieldsAndAssemble(scene)
                .stream().map(WarnQueryFieldBo::getId).collect(Collectors.toSet()));
    }

    @Test
    void fieldsReferencedBySchemes() {
        // Scheme 501's field c1 refers to emp.name and to calculated field 603, which is listed by
        // its number c3. Scheme 502 repeats emp.name, and the set keeps it once. Id 0 matches no
        // scene and gives an empty result. Scene 11 has no scheme, so it has no references and
        // isWarnObjRefByScheme returns false for it.
        assertEquals(Set.of("emp.name", "c3"), service.getRefBySchemeFieldAliasCollection(10L));
        assertTrue(service.getRefBySchemeFieldAliasCollection(0L).isEmpty());
        assertTrue(service.getRefBySchemeFieldAliasList(11L).isEmpty());
        assertTrue(service.isWarnObjRefByScheme(10L));
        assertFalse(service.isWarnObjRefByScheme(11L));
    }

    @Test
    void pageCacheFieldsAndComboItems() {
        // Both keys hold JSON arrays in the shape the page stores, which getCacheQueryFields and
        // getCacheCalculateFields parse.
        Map<String, String> cache = Map.of(
            "queryFields", "[{\"fieldAlias\": \"emp.gender\", \"fieldPath\": \"test_emp.gender\", \"entityNumber\": \"test_emp\","
                + " \"fieldNumber\": \"gender\", \"controlType\": \"combo\", \"valueType\": \"string\"},"
                + "{\"fieldAlias\": \"emp.active\", \"fieldPath\": \"test_emp.active\", \"entityNumber\": \"test_emp\","
                + " \"fieldNumber\": \"active\", \"controlType\": \"checkbox\", \"valueType\": \"boolean\"},"
                + "{\"fieldAlias\": \"emp.level\", \"fieldPath\": \"test_emp.level\", \"entityNumber\": \"test_emp\","
                + " \"fieldNumber\": \"level\", \"controlType\": \"combo\", \"valueType\": \"integer\"},"
                + "{\"fieldAlias\": \"emp.person.id\", \"fieldPath\": \"test_emp.person.id\", \"entityNumber\": \"test_emp\","
                + " \"fieldNumber\": \"person.id\", \"baseDataNum\": \"test_person\", \"controlType\": \"combo\", \"valueType\": \"long\"}]",
            "calculateFields", "[{\"fieldNumber\": \"c1\", \"selected\": true}, {\"fieldNumber\": \"c2\", \"selected\": false}]");
        // The lambda implements the view's single method, so every page-cache lookup is answered
        // by the map's get.
        IFormView view = () -> cache::get;

        assertEquals(4, service.getCacheQueryFields(view, false).size());
        List<WarnQueryFieldBo> fields = service.getCacheQueryFields(view, true);
        // With removal asked for, emp.person.id is dropped. It is the only entry with a
        // baseDataNum, and the remaining entries keep their cache order.
        assertEquals(List.of("emp.gender", "emp.active", "emp.level"),
                fields.stream().map(WarnQueryFieldBo::getFieldAlias).collect(Collectors.toList()));
        assertEquals(List.of("c1", "c2"), service.getCacheCalculateFields(view, false).stream()
                .map(WarnCalFieldBo::getFieldNumber).collect(Collectors.toList()));
        // With the flag set, only entries whose selected is true remain.
        assertEquals(List.of("c1"), service.getCacheCalculateFields(view, true).stream()
                .map(WarnCalFieldBo::getFieldNumber).collect(Collectors.toList()));

        List<WarnQueryFieldBo> all = service.getCacheQueryFields(view, false);
        // Combo data is written into the given field objects in place, so the list read back
        // through byAlias shows the change.
        service.setQueryFieldEnumComboItems(all);
        Map<String, WarnQueryFieldBo> byAlias = byAlias(all);
        String gender = byAlias.get("emp.gender").getData();
        // The gender items come from the combo items in the schema and are serialised with value
        // and name.
        assertTrue(gender.contains("\"value\":\"1\"") && gender.contains("male") && gender.contains("\"value\":\"2\""), gender);
        assertEquals(service.getBooleanData(), byAlias.get("emp.active").getData());
        assertTrue(service.getBooleanData().contains("\"value\":\"1\"") && service.getBooleanData().contains("\"value\":\"0\""));
        // level is a combo in the cache but an int in the schema, so it has no items to take and
        // its data stays null. The basedata field person.id also stays null.
        assertNull(byAlias.get("emp.level").getData());
        assertNull(byAlias.get("emp.person.id").getData());

        // an empty page cache gives empty lists, also when asked to remove fields
        IFormView empty = () -> key -> null;
        // Removal on an empty cache still returns an empty list and does not fail.
        assertTrue(service.getCacheQueryFields(empty, true).isEmpty());
        assertTrue(service.getCacheCalculateFields(empty, true).isEmpty());
    }

    @Test
    void appsCloudsAndPublicAccounts() {
        // App hrapp points to cloud cl1, whose number "HR" is returned in lower case.
        assertEquals("hr", service.getCloudNumByAppNum("hrapp"));
        // an app with no cloud
        assertEquals("", service.getCloudNumByAppNum("loose"));

        // Only the yunzhijia channel's config is returned. Its keys map pubaccname to pubName,
        // pubaccnumber to pubNumber, pubaccid to pubId, appid to pubAppId, pubaccapiurl to
        // pubApiUrl and accrediturl to pubAccessUrl.
        List<String> accounts = service.getYZJPublicNumList().stream().map(Object::toString).collect(Collectors.toList());
        assertEquals(List.of("YzjPublicNumInfo{pubName=HR news, pubNumber=N1, pubId=ID1, pubAppId=AP,"
                + " pubApiUrl=http://api, pubAccessUrl=http://auth}"), accounts);
    }
}
