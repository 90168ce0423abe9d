// Stand-in for the host platform's cache availability policy (the in-process cache ignores it).
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    public DistributeCacheHAPolicy(boolean first, boolean second) {
        // nothing to choose in one process
    }
}
