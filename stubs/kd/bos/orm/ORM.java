// Stand-in for the host platform's ORM entry point: only id generation.
package kd.bos.orm;

import kd.bos.store.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** count fresh ids, unique in the store. */
    public long[] genLongIds(String entityNumber, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.get().newId();
        }
        return ids;
    }
}
