// Stand-in for the host platform's URL service: the domain URL from the store's "domainUrl" setting.
package kd.bos.url;

import kd.bos.store.Store;

public class UrlService {

    private static final String DEFAULT_URL = "http://localhost:8080/ierp";

    /** The setting without a trailing "/", or the default when it is not set. */
    public static String getDomainContextUrl() {
        String url = Store.get().setting("domainUrl");
        if (url == null || url.isBlank()) {
            return DEFAULT_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
