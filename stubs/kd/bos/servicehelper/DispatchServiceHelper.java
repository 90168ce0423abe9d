// Stand-in for the host platform's service dispatcher: answers the app and cloud look-ups from bos_devportal_bizapp rows.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

public class DispatchServiceHelper {

    /**
     * BizAppService.getAppIdByAppNumber(number): the id of the bos_devportal_bizapp row with that
     * number, or null. BizCloudService.getBizCloudByAppID(appId): that app's bizcloud row, or null.
     */
    public static Object invokeBOSService(String app, String service, String method, Object... args) {
        String call = service + "." + method;
        if ("BizAppService.getAppIdByAppNumber".equals(call)) {
            List<DynamicObject> apps = Store.get().query("bos_devportal_bizapp", new QFilter("number", "=", args[0]));
            return apps.isEmpty() ? null : apps.get(0).getString("id");
        }
        if ("BizCloudService.getBizCloudByAppID".equals(call)) {
            DynamicObject bizApp = Store.get().load("bos_devportal_bizapp", args[0]);
            return bizApp == null ? null : bizApp.getDynamicObject("bizcloud");
        }
        throw new UnsupportedOperationException("no stand-in for " + app + " " + call);
    }
}
