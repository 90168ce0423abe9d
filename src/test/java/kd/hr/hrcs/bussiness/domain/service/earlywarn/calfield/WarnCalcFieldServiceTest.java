/*
 * Tests WarnCalcFieldService and CalFieldHelper on template 100, scene 200 and scheme 600 held in
 * the Store, which is reset and reloaded before each test. The tests save new calculated fields
 * and reload them with the reference between them resolved. They check that a scene's fields are
 * merged over its template's by number, that deleting a field other fields refer to is refused
 * with their numbers, and how saving a scene's page list deletes, keeps or writes rows. The last
 * test builds entity-field lists from the scene's field tree.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

class WarnCalcFieldServiceTest {

    // Template 100 (T1 and T3 selected, T2 not), scene 200 over it: its T3 overrides the template's T3,
    // its S1 and S2 both refer to its T3. Scheme 600 uses the scene.
    private static final String DATA = """
        {"schema": {"test_emp": {"fields": {"name": "string", "age": "int", "user": {"type": "ref", "ref": "bos_user"}}}},
         "data": {
          "hrcs_warnobjtpl": [{"id": 100}],
          "hrcs_warnscene": [{"id": 200, "warnobjtpl": 100}],
          "hrcs_warnscheme": [{"id": 600, "warnscene": 200}],
          "hrcs_warnscenejoinentity": [{"id": 300, "source": "warnobjtpl", "sourceid": 100, "entitynumber": "test_emp",
             "entityalias": "emp", "type": "main", "iscore": true}],
          "hrcs_warnscenequeryfield": [{"id": 400, "source": "warnscene", "sourceid": 200, "entitynumber": "test_emp",
             "fieldalias": "emp.name", "fieldpath": "test_emp.name"}],
          "hrcs_warncalfield": [
           {"id": 11, "number": "T1", "name": "T1", "index": 1, "source": "warnfield", "sourceid": 100, "isselected": true,
            "reffieldentry": [{"reftype": "calfield", "refcalfield": 13}]},
           {"id": 12, "number": "T2", "name": "T2", "index": 2, "source": "warnfield", "sourceid": 100, "isselected": false},
           {"id": 13, "number": "T3", "name": "T3", "index": 3, "source": "warnfield", "sourceid": 100, "isselected": true},
           {"id": 21, "number": "T3", "name": "T3 scene", "index": 1, "source": "warnfield", "sourceid": 200, "isselected": true},
           {"id": 22, "number": "S1", "name": "S1", "index": 2, "source": "warnfield", "sourceid": 200, "isselected": true,
            "reffieldentry": [{"reftype": "calfield", "refcalfield": 21}]},
           {"id": 23, "number": "S2", "name": "S2", "index": 3, "source": "warnfield", "sourceid": 200, "isselected": true,
            "reffieldentry": [{"reftype": "calfield", "refcalfield": 21}]}]}}
        """;

    private final WarnCalcFieldService service = WarnCalcFieldService.getInstance();

    @BeforeEach
    void setUp() {
        Store.get().reset();
        Store.get().loadJson(DATA);
    }

    private static DynamicObject scene() {
        // The scene row is read straight from the Store and is the input both loading and the
        // field tree start from.
        return Store.get().load("hrcs_warnscene", 200L);
    }

    private static WarnCalFieldBo newField(String number, int index) {
        // The new field has no id until a save gives it one. Its index sets its place when fields
        // are loaded back.
        WarnCalFieldBo bo = new WarnCalFieldBo(new LocaleString("name " + number), number);
        bo.setIndex(index);
        bo.setSource("warnfield");
        bo.setSelected(true);
        return bo;
    }

    private static List<String> numbers(List<WarnCalFieldBo> bos) {
        return bos.stream().map(WarnCalFieldBo::getFieldNumber).collect(Collectors.toList());
    }

    @Test
    void saveThenLoadKeepsReferenceBetweenTwoNewFields() {
        WarnCalFieldBo a = newField("A", 1);
        a.setRefEntityFields(List.of("emp.age"));
        // A reference carries only a number, so the save has to match it to a field saved in the
        // same call.
        WarnCalFieldBo ref = new WarnCalFieldBo(null, "A"); // referred to by number only, as the page does
        WarnCalFieldBo b = newField("B", 2);
        // a number saved nowhere in this call gives no reference
        b.setRefCalculateFields(List.of(ref, new WarnCalFieldBo(null, "GONE")));

        // The fields are passed as B then A, so A does not have to be saved before B refers to it.
        service.saveCalFieldsForWarnObjTpl(false, 500L, Arrays.asList(b, a));

        // Saving writes the new ids back onto the objects passed in.
        assertNotNull(a.getId());
        assertNotNull(b.getId());
        List<WarnCalFieldBo> loaded = service.loadAllFieldCalFieldsBySourceIdForBo(500L, true);
        // Loading orders fields by index (A is 1, B is 2), not by the order in which they were
        // saved.
        assertEquals(List.of("A", "B"), numbers(loaded));
        assertEquals(a.getId(), loaded.get(0).getId());
        assertEquals(b.getId(), loaded.get(1).getId());
        assertEquals("name A", loaded.get(0).getFieldName().getLocaleValue());
        assertEquals(List.of("emp.age"), loaded.get(0).getRefEntityFields());
        // B's reference is resolved to the loaded A object, and the unknown number GONE leaves no
        // entry.
        assertEquals(List.of(loaded.get(0)), loaded.get(1).getRefCalculateFields());
        assertTrue(loaded.get(1).getSelected());
    }

    @Test
    void sceneFieldOverridesTemplateFieldAndOnlySelectedTemplateFieldsCome() {
        List<WarnCalFieldBo> all = service.loadSceneAllFieldCalFieldsBySourceId(scene());

        // T2 is left out because it is not selected. The scene's T3 takes the template T3's place,
        // after T1, and the scene-only S1 and S2 follow.
        assertEquals(List.of("T1", "T3", "S1", "S2"), numbers(all));
        // Id 21 in the second place shows that the scene row replaced template row 13.
        assertEquals(List.of("11", "21", "22", "23"), all.stream().map(WarnCalFieldBo::getId).collect(Collectors.toList()));
        assertFalse(all.get(0).isEdited());
        assertFalse(all.get(1).isEdited(), "a scene field overriding a template field is not editable");
        assertTrue(all.get(2).isEdited());
        // S1's stored reference to id 21 resolves to the very object that sits in the merged list.
        assertSame(all.get(1), all.get(2).getRefCalculateFields().get(0));
    }

    @Test
    void deleteIsRefusedWithReferringNamesWhileReferred() {
        List<WarnCalFieldBo> all = service.loadSceneAllFieldCalFieldsBySourceId(scene());
        StringBuilder msg = new StringBuilder();

        // T1 refers to the template's T3 (id 13), but because fields merge by number it still
        // counts as referring to T3. The referring numbers are listed in list order, and the list
        // is left unchanged.
        assertFalse(service.deleteCalField("T3", all, msg));
        assertEquals("删除失败，该计算字段被T1,S1,S2计算字段引用。", msg.toString());
        assertEquals(4, all.size());

        // S2 has no referrers, so it is removed from the given list in place.
        assertTrue(service.deleteCalField("S2", all, new StringBuilder()));
        assertEquals(List.of("T1", "T3", "S1"), numbers(all));
    }

    @Test
    void sceneSaveDeletesFieldGoneFromPageAndWritesOnlyItsOwnFields() {
        // the scene is used by scheme 600, and the page list holds the template's T1 (which refers to T3)
        List<WarnCalFieldBo> all = service.loadSceneAllFieldCalFieldsBySourceId(scene());
        // both leave the page; S1 is still selected in the store and the scene is referenced, so it stays
        DynamicObject storedS2 = Store.get().load("hrcs_warncalfield", 23L);
        storedS2.set("isselected", false);
        Store.get().save(storedS2);
        all.removeIf(field -> "S1".equals(field.getFieldNumber()) || "S2".equals(field.getFieldNumber()));
        all.get(1).setSelected(false); // the scene's T3, selected in the store, stays selected
        WarnCalFieldBo s3 = newField("S3", 4);
        s3.setRefCalculateFields(List.of(all.get(0)));
        all.add(s3);

        // The first argument is true for this scene save, and all still holds the template's T1
        // and the scene's T3.
        service.saveCalFieldsForScene(true, 200L, all);

        List<DynamicObject> sceneRows = Store.get().query("hrcs_warncalfield", new QFilter("sourceid", "=", 200L));
        Map<String, DynamicObject> byNumber = sceneRows.stream()
            .collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy));
        // S2, gone from the page and unselected in the store, is deleted. S1 stays because it is
        // still selected in the store. T1 is not copied into the scene's rows.
        assertEquals(Set.of("T3", "S1", "S3"), byNumber.keySet());
        assertTrue(byNumber.get("T3").getBoolean("isselected"));
        assertEquals(1, byNumber.get("S1").getDynamicObjectCollection("reffieldentry").size());
        // S3's reference to the template field T1 is stored as that field's id, 11.
        assertEquals(11L, byNumber.get("S3").getDynamicObjectCollection("reffieldentry").get(0).getLong("refcalfield.id"));
        // The template's own three rows are left untouched by the scene save.
        assertEquals(3, Store.get().query("hrcs_warncalfield", new QFilter("sourceid", "=", 100L)).size());
    }

    @Test
    void entityFieldListLeavesOutIdNodesAndKeepsOnlySelectedWhenAsked() {
        List<FieldTreeNode> tree = CalFieldHelper.getAllEntityFieldsByTree(scene());

        // No node ending in .id is listed, and the reference field user appears once as emp.user
        // with bos_user, the base data entity from the schema. The int field age is reported as
        // integer.
        List<Map<String, Object>> all = CalFieldHelper.buildEntityFieldList(tree, false);
        assertEquals(List.of("emp.name", "emp.age", "emp.user"),
            all.stream().map(m -> m.get("fieldNumber")).collect(Collectors.toList()));
        assertEquals("bos_user", all.get(2).get("baseDataNum"));
        assertEquals("integer", all.get(1).get("valueType"));

        List<Map<String, Object>> selected = CalFieldHelper.buildEntityFieldList(tree, true);
        // Only emp.name is selected, because it is the scene's only stored query field (row 400).
        assertEquals(1, selected.size());
        assertEquals("emp.name", selected.get(0).get("fieldNumber"));
        assertEquals(Boolean.TRUE, selected.get(0).get("isSelected"));
    }
}
