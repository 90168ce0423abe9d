// Stand-in for the host platform's transaction handle: markRollback then close puts the store back as it was at the start.
package kd.bos.db.tx;

import kd.bos.store.Store;

public class TXHandle implements AutoCloseable {

    private final Object snapshot = Store.get().snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.get().restore(snapshot);
        }
    }
}
