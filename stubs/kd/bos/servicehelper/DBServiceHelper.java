// Stand-in for the host platform's database helper: global ids from the store.
package kd.bos.servicehelper;

import kd.bos.store.Store;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return Store.get().newId();
    }
}
