// Stand-in for the host platform's language enum.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, en_US, zh_TW;

    /** The current request's language. */
    public static Lang get() {
        return RequestContext.get().getLang();
    }

    /** "zh_CN" to its constant; null or unknown gives zh_CN. */
    public static Lang from(String name) {
        for (Lang lang : values()) {
            if (lang.name().equals(name)) {
                return lang;
            }
        }
        return zh_CN;
    }
}
