// Stand-in for the host platform's internationalisation service: a user's date and time formats.
package kd.bos.inte.api;

import java.util.Map;

public interface IInteService {

    String getDateFormat(Long userId);

    /** Key "timeFormat". */
    Map<String, String> getTimeFormat(long userId);
}
