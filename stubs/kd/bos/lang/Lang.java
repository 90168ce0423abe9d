// Stand-in for the host platform's language enum.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, en_US, zh_TW;

    /** The current request's language. */
    public static Lang get() {
        return RequestContext.get().getLang();
    }

    /** "zh_CN" (or "zh-CN") to its constant; null or unknown gives zh_CN. */
    public static Lang from(String name) {
        if (name != null) {
            String key = name.trim().replace('-', '_');
            for (Lang lang : values()) {
                if (lang.name().equalsIgnoreCase(key)) {
                    return lang;
                }
            }
        }
        return zh_CN;
    }
}
