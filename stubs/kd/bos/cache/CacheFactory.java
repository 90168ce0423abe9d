// Stand-in for the host platform's cache factory: one in-process counter cache, whatever the region.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final DistributeSessionlessCache cache = new CounterCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return cache;
    }

    /** Counters per key; a key is forgotten once its time (counted from its first inc) is up. */
    private static final class CounterCache implements DistributeSessionlessCache {
        private final Map<String, long[]> counters = new HashMap<>(); // key -> {value, expiry millis}

        @Override
        public Long inc(String key, int timeoutSeconds) {
            long now = System.currentTimeMillis();
            long[] c = counters.get(key);
            if (c == null || c[1] <= now) {
                c = new long[]{0, now + timeoutSeconds * 1000L};
                counters.put(key, c);
            }
            return ++c[0];
        }
    }
}
