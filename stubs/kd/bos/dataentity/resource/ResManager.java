// Stand-in for the host platform's resource manager: gives the default (source) text of a resource string.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text itself (callers fill in their own args). */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
