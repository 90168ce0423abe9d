/*
 * Checks that WarnObjUtils.parseFieldAliasGetProperty resolves a dot-separated field alias against
 * test_emp to a property of the store's entity types. The schema links test_emp to test_dept
 * through dept and test_empdept, and test_dept to test_org through parent. assertSame compares
 * property identity, so each expected result must be the very property object the store's type
 * holds.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.utils;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.store.Store;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;

class WarnObjUtilsTest {

    /**
     * The MainEntityTypeUtil instance is passed to every parse call.
     */
    private final MainEntityTypeUtil util = new MainEntityTypeUtil();

    @BeforeEach
    void load() {
        Store.get().reset();
        Store.get().loadJson("""
            {"schema": {
              "test_emp": {"fields": {"number": "string", "name": "string", "dept": {"type": "ref", "ref": "test_dept"},
                "test_empdept": {"type": "ref", "ref": "test_dept"}}},
              "test_dept": {"fields": {"title": "int", "name": "string", "parent": {"type": "ref", "ref": "test_org"}}},
              "test_org": {"fields": {"code": "long"}}
            }}
            """);
    }

    private IDataEntityProperty parse(String alias) {
        return WarnObjUtils.parseFieldAliasGetProperty("test_emp", alias, util);
    }

    private static IDataEntityProperty prop(String entity, String name) {
        return Store.get().type(entity).getProperty(name);
    }

    @Test
    void resolvesOneAndTwoLevelsOfBaseData() {
        // Aliases go through the base-data ref dept to test_dept, and then through parent to
        // test_org for the second level. "dept.title" shows the lookup also works when the first
        // segment is already the ref field.
        assertSame(prop("test_dept", "title"), parse("emp.dept.title"));
        assertSame(prop("test_org", "code"), parse("emp.dept.parent.code"));
        assertSame(prop("test_dept", "title"), parse("dept.title"));
    }

    @Test
    void singleSegmentAndEntityPrefix() {
        // A leading entity number is stripped, and a lone segment is looked up on test_emp
        // directly.
        assertSame(prop("test_emp", "name"), parse("test_emp.name"));
        assertSame(prop("test_emp", "number"), parse("number"));
        // a field whose name begins with the entity number is no prefix
        assertSame(prop("test_dept", "title"), parse("test_empdept.title"));
    }

    @Test
    void fallsBackToTheLastSegment() {
        // 一级字段别名1 / 2 and 二级字段别名1: no base data on the path
        assertSame(prop("test_emp", "number"), parse("form.number"));
        // The id property is resolved on test_emp even though the schema does not list it.
        assertSame(prop("test_emp", "id"), parse("photo.hrcs_persontalent3.id"));
        // base data on the path, but the last segment is not one of its properties
        assertSame(prop("test_emp", "number"), parse("emp.dept.number"));
        // When the last segment is not a property of the referenced entity, the lookup falls back
        // to that segment on test_emp. Here test_org has no name, so test_emp.name is returned and
        // not test_dept's.
        assertSame(prop("test_emp", "name"), parse("emp.dept.parent.name"));
    }
}
