// Stand-in for the HR base platform's date helpers: SimpleDateFormat formatting and the current date-time.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {

    /** A bad pattern throws IllegalArgumentException. */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date getNowDateTime() {
        return new Date();
    }

    /** The user's current date-time; users carry no time zone here, so it is the process clock. */
    public static Date curUserDateBos(Long userId) {
        return new Date();
    }
}
