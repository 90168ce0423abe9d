// Stand-in for the host platform's entry collection: the rows of one entry of a DynamicObject.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final EntityType type;

    public DynamicObjectCollection() {
        this(null, null);
    }

    /** The collection belongs to parent once it is set as parent's entry value. */
    public DynamicObjectCollection(EntityType type, DynamicObject parent) {
        this.type = type;
    }

    /** Appends and returns a new empty row of the entry type. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
