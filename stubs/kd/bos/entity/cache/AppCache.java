// Stand-in for the host platform's application cache: one in-process map per region.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, Map<String, Object>> REGIONS = new ConcurrentHashMap<>();

    public static IAppCache get(String region) {
        Map<String, Object> values = REGIONS.computeIfAbsent(region, r -> new ConcurrentHashMap<>());
        return values::remove;
    }
}
