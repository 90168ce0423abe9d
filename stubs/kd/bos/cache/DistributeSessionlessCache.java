// Stand-in for the host platform's shared cache: per-key counters that expire.
package kd.bos.cache;

public interface DistributeSessionlessCache {

    /** Adds one to the key's counter and returns the new value; the key lives timeoutSeconds. */
    Long inc(String key, int timeoutSeconds);
}
