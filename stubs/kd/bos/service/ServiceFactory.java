// Stand-in for the host platform's service factory: only the internationalisation service.
package kd.bos.service;

import kd.bos.inte.api.IInteService;
import kd.bos.inte.service.InteServiceImpl;

public class ServiceFactory {

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IInteService.class) {
            return serviceClass.cast(new InteServiceImpl());
        }
        throw new UnsupportedOperationException("no stand-in service for " + serviceClass.getName());
    }
}
