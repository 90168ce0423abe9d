// Stand-in for the host platform's entity type: the properties of an entity or of one of its entries, from the schema.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType implements IDataEntityType {

    private final String name;
    private final EntityType parent;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    /** name: the entity number, or the entry key; parent: null for a main entity. */
    public EntityType(String name, EntityType parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    /** The entity (or entry) holding this entry; null for a main entity. */
    public EntityType getParent() {
        return parent;
    }

    /** Used by the store while it builds the type from the schema. */
    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    public List<IDataEntityProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }
}
