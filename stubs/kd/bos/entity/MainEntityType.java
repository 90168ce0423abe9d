// Stand-in for the host platform's main entity type: an entity with its entries, built from the schema.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name, null);
    }

    /** Every field of the entity and of its entries by name (entries themselves left out); the entity's own come first. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collectFields(this, fields);
        return fields;
    }

    /** The entity under its number and each entry under its key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collectEntities(this, entities);
        return entities;
    }

    /** A property of the entity, or else a field of one of its entries. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty property = getProperty(name);
        return property != null ? property : getAllFields().get(name);
    }

    private static void collectFields(EntityType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof EntryProp)) {
                fields.putIfAbsent(p.getName(), p);
            }
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collectFields(((EntryProp) p).getItemType(), fields);
            }
        }
    }

    private static void collectEntities(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collectEntities(((EntryProp) p).getItemType(), entities);
            }
        }
    }
}
