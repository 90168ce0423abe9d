// Stand-in for the host platform's data writer: saves ORM beans into the store through the schema's "orm" mapping.
package kd.bos.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.store.Store;

/**
 * A bean field maps to the property of the same name lower-cased. For an entity bean, "id" is the
 * row id (an existing row is updated). For an entry bean, "id" is the parent row's id (which must
 * exist) and "entryId" the entry row's id.
 */
public class BusinessDataWriter {

    public static void save(IDataEntityType type, Object[] beans) {
        EntityType entityType = (EntityType) type;
        Store store = Store.get();
        for (Object bean : beans) {
            Map<String, Object> fields = fields(bean);
            Object id = fields.remove("id");
            if (entityType.getParent() == null) {
                DynamicObject row = id == null ? null : store.load(entityType.getName(), id);
                if (row == null) {
                    row = store.create(entityType.getName());
                    row.set("id", id);
                }
                fields.forEach(row::set);
                store.save(row);
            } else {
                String parentName = entityType.getParent().getName();
                DynamicObject parent = id == null ? null : store.load(parentName, id);
                if (parent == null) {
                    throw new IllegalStateException(parentName + " has no row " + id + " for " + bean.getClass().getName());
                }
                Object entryId = fields.remove("entryid");
                DynamicObjectCollection rows = parent.getDynamicObjectCollection(entityType.getName());
                DynamicObject row = rows.stream().filter(r -> String.valueOf(r.getPkValue()).equals(String.valueOf(entryId)))
                        .findFirst().orElseGet(rows::addNew);
                row.set("id", entryId);
                fields.forEach(row::set);
                store.save(parent);
            }
        }
    }

    private static Map<String, Object> fields(Object bean) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    try {
                        fields.putIfAbsent(f.getName().toLowerCase(Locale.ROOT), f.get(bean));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return fields;
    }
}
