// Stand-in for the host platform's data-entity string helpers (null-safe).
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
