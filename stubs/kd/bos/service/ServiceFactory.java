// Stand-in for the host platform's service factory: only the internationalisation service.
package kd.bos.service;

import kd.bos.inte.service.InteServiceImpl;

public class ServiceFactory {

    /** Callers ask only for IInteService. */
    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(new InteServiceImpl());
    }
}
