// Stand-in for the host platform's business data loader, over the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

public class BusinessDataServiceHelper {

    /** The whole row whatever is selected; null when there is none. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.get().load(entityName, pk);
    }

    /** The matching rows by id (whole rows), in store order. */
    public static Map<Object, DynamicObject> loadFromCache(String entityNumber, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : Store.get().query(entityNumber, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }
}
