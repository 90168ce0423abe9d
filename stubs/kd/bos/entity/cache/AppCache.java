// Stand-in for the host platform's application cache: nothing here puts values in it, so removing one changes nothing.
package kd.bos.entity.cache;

public class AppCache {

    public static IAppCache get(String region) {
        return key -> {
        };
    }
}
