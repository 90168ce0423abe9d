/*
 * Lazily creates one shared instance. It answers whether any record in hrcs_warnscene has its
 * warnobjtpl field equal to a given template id, using an existence query rather than loading
 * rows.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 预警对象模板服务
 */
@ExcludeFromJacocoGeneratedReport
public class WarnObjTplService {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile WarnObjTplService service = null;

    private WarnObjTplService() {
    }

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists; the
     * inner test stops a thread that waited on the lock from creating a second instance.
     */
    public static WarnObjTplService getInstance() {
        if (service == null) {
            synchronized (WarnObjTplService.class) {
                if (service == null) {
                    service = new WarnObjTplService();
                }
            }
        }
        return service;
    }

    /**
     * 判断预警对象模板是否被预警场景引用
     *
     * @param warnObjTplId 预警对象模板id
     * @return true为被引用
     */
    public boolean isWarnObjRefByScene(Object warnObjTplId) {
        // A new helper is built on each call, so nothing is held between checks. The id is handed
        // to the filter unchanged, whatever its type.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_warnscene");
        return helper.isExists(new QFilter("warnobjtpl", QCP.equals, warnObjTplId));
    }
}
