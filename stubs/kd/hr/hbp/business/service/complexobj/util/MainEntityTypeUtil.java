// Stand-in for the HR base platform's entity metadata lookup: the store's MainEntityType of an entity number.
package kd.hr.hbp.business.service.complexobj.util;

import kd.bos.entity.MainEntityType;
import kd.bos.store.Store;

public class MainEntityTypeUtil {

    /** Null when the entity is unknown. */
    public MainEntityType getMainEntityType(String entityNumber) {
        return Store.get().type(entityNumber);
    }
}
