// Stand-in for the host platform's entity metadata cache: entity types from the store's schema.
package kd.bos.entity;

import kd.bos.store.Store;

public class EntityMetadataCache {

    /** null when the schema has no such entity. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Store.get().type(entityNumber);
    }
}
