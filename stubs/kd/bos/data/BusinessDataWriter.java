// Stand-in for the host platform's data writer: saves ORM beans into the store through the schema's "orm" mapping.
package kd.bos.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.store.Store;

/**
 * A bean field maps to the property of the same name lower-cased. An entity bean becomes a new row
 * with "id" as its id. An entry bean becomes a new entry row, with "entryId" as its id, of the
 * parent row whose id is "id".
 */
public class BusinessDataWriter {

    public static void save(IDataEntityType type, Object[] beans) {
        EntityType entityType = (EntityType) type;
        Store store = Store.get();
        for (Object bean : beans) {
            Map<String, Object> fields = fields(bean);
            Object id = fields.remove("id");
            DynamicObject row;
            DynamicObject saved;
            if (entityType.getParent() == null) {
                row = store.create(entityType.getName());
                row.set("id", id);
                saved = row;
            } else {
                saved = store.load(entityType.getParent().getName(), id);
                row = saved.getDynamicObjectCollection(entityType.getName()).addNew();
                row.set("id", fields.remove("entryid"));
            }
            fields.forEach(row::set);
            store.save(saved);
        }
    }

    private static Map<String, Object> fields(Object bean) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Field f : bean.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                try {
                    fields.put(f.getName().toLowerCase(Locale.ROOT), f.get(bean));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }
}
