// Stand-in for the host platform's base data (reference) property: holds the id of a row of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.store.Store;

public class BasedataProp extends DynamicProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, DynamicObject.class);
        this.baseEntityId = baseEntityId;
    }

    /** The number of the referred entity. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The referred entity's type; null when the schema lacks it. */
    public BasedataEntityType getComplexType() {
        return (BasedataEntityType) Store.get().type(baseEntityId);
    }
}
