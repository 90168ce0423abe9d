// Stand-in for the host platform's internationalisation service: formats from the user's bos_user row, system time zone from the settings.
package kd.bos.inte.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.IInteService;
import kd.bos.store.Store;

public class InteServiceImpl implements IInteService {

    /** bos_user.dateformat, else "yyyy-MM-dd". */
    @Override
    public String getDateFormat(Long userId) {
        return userFormat(userId, "dateformat", "yyyy-MM-dd");
    }

    /** bos_user.timeformat, else "HH:mm:ss", under "timeFormat". */
    @Override
    public Map<String, String> getTimeFormat(long userId) {
        Map<String, String> format = new HashMap<>();
        format.put("timeFormat", userFormat(userId, "timeformat", "HH:mm:ss"));
        return format;
    }

    /** The inte_timezone row whose id is setting "sysTimezone" (its number a java.util.TimeZone id); null when unset. */
    public DynamicObject getSysTimezone() {
        return Store.get().load("inte_timezone", Store.get().setting("sysTimezone"));
    }

    private static String userFormat(Long userId, String field, String defaultFormat) {
        DynamicObject user = Store.get().load("bos_user", userId);
        String format = user == null ? null : user.getString(field);
        return format == null ? defaultFormat : format;
    }
}
