// Stand-in for the host platform's entry property: a collection of rows of the entry type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

public class EntryProp extends DynamicProperty {

    private final EntityType itemType;

    public EntryProp(String name, EntityType itemType) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
