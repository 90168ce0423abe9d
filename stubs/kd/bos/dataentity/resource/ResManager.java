// Stand-in for the host platform's resource manager: gives the default (source) text of a resource string.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    /** The text itself; with args, filled in ({0}-style via MessageFormat, else String.format). */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return text.contains("{0") ? MessageFormat.format(text, args) : String.format(text, args);
    }
}
