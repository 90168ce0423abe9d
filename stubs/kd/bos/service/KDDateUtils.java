// Stand-in for the host platform's date helper: the current time.
package kd.bos.service;

import java.util.Date;

public class KDDateUtils {

    public static Date now() {
        return new Date();
    }
}
