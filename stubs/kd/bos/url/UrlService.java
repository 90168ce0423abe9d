// Stand-in for the host platform's URL service: the domain URL from the store's "domainUrl" setting.
package kd.bos.url;

import kd.bos.store.Store;

public class UrlService {

    public static String getDomainContextUrl() {
        return Store.get().setting("domainUrl");
    }
}
