// Stand-in for the HR base platform's data helper bound to one entity: reads and writes rows of the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/** Every query answers whole row copies: the select fields are not needed to read any property or dotted path. */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get().load(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return rows(filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = rows(filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        DynamicObjectCollection collection = new DynamicObjectCollection(Store.get().type(entityName), null);
        collection.addAll(rows(filters));
        return collection;
    }

    public boolean isExists(QFilter filter) {
        return !Store.get().query(entityName, filter).isEmpty();
    }

    public void save(DynamicObject[] rows) {
        Store.get().save(rows);
    }

    public void save(DynamicObjectCollection rows) {
        save(rows.toArray(new DynamicObject[0]));
    }

    public void updateDataOne(DynamicObject row) {
        Store.get().save(row);
    }

    public void delete(Object[] pks) {
        Store.get().delete(entityName, new QFilter("id", "in", Arrays.asList(pks)));
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.get().delete(entityName, filters);
    }

    /** A new row of this entity, not from the database. */
    public DynamicObject generateEmptyDynamicObject() {
        return Store.get().create(entityName);
    }

    /** The object's own entry collection (every row carries one from its creation). */
    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject obj, String entryKey) {
        return obj.getDynamicObjectCollection(entryKey);
    }

    /** A new, unattached row of this entity's entry. */
    public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
        return new DynamicObject(Store.get().type(entityName).getAllEntities().get(entryKey));
    }

    private List<DynamicObject> rows(QFilter[] filters) {
        return Store.get().query(entityName, filters);
    }
}
