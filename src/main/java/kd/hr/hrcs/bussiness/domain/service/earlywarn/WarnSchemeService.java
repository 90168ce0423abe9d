/*
 * Loads one early-warning scheme from hrcs_warnscheme by primary key and returns the rows of its
 * msgtableentry entry. The class only offers a static method, and the private constructor keeps it
 * from being instantiated.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 预警方案服务
 */
@ExcludeFromJacocoGeneratedReport
public class WarnSchemeService {

    private WarnSchemeService() {
    }

    /**
     * 查询预警方案的消息表格配置行（所有渠道），按分录顺序返回
     * 分录 msgtableentry：channel, titleline, dataline, seqrule
     *
     * @param schemePk 预警方案主键
     * @return 消息表格配置行
     */
    public static List<DynamicObject> getSchemeMsgTableDyList(Object schemePk) {
        DynamicObject schemeDy = new HRBaseServiceHelper("hrcs_warnscheme").loadSingle(schemePk);
        return schemeDy.getDynamicObjectCollection("msgtableentry");
    }
}
