/*
 * Resolves department receivers of a warning into person ids. It reads the receivers of the
 * message receiver type and treats each receiver id as an org-team id. It then asks
 * HRPIPersonServiceHelper for the persons in those teams at the current time and collects the
 * "person" value of each returned map. A null parameter, receiver type or context gives an empty
 * list. One shared instance is handed out through double-checked locking.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.department;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.openservicehelper.hrpi.HRPIPersonServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.receiver.IReceiverProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.WarnReceiverParamBo;
import kd.hr.hrcs.common.model.earlywarn.WarnMessageReceiver;
import kd.hr.hrcs.common.model.earlywarn.WarnMessageReceiverType;

@ExcludeFromJacocoGeneratedReport
public class ReceiverDepartmentProcessor implements IReceiverProcessor {
    /**
     * The private constructor leaves getInstance as the only source of instances, and the volatile
     * field makes a thread that reads a non-null reference also see the fully built object.
     */
    private ReceiverDepartmentProcessor(){}
    private volatile static ReceiverDepartmentProcessor service = null;

    public static ReceiverDepartmentProcessor getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (service == null) {
            synchronized (ReceiverDepartmentProcessor.class) {
                if (service == null) {
                    service = new ReceiverDepartmentProcessor();
                }
            }
        }
        return service;
    }

    @Override
    public List<Long> parseUsers(WarnReceiverParamBo warnReceiverParamBo) {
        if (warnReceiverParamBo == null) {
            return Collections.emptyList();
        }
        WarnMessageReceiverType warnMessageReceiverType = warnReceiverParamBo.getWarnMessageReceiverType();
        if (warnMessageReceiverType == null) {
            return Collections.emptyList();
        }
        List<WarnMessageReceiver> warnMessageReceiverList = warnMessageReceiverType.getReceivers();
        EarlyWarnContext earlyWarnContext = warnReceiverParamBo.getContext();
        // A null context also gives an empty list, and no lookup is made.
        if (earlyWarnContext == null) {
            return Collections.emptyList();
        }
        // 调用组织服务查询组织团队下的人员
        List<Long> departmentIds = warnMessageReceiverList.stream().map((r) -> Long.valueOf(r.getId())).collect(Collectors.toList());
        List<Map<String,Object>> mapList = HRPIPersonServiceHelper.getPersonByOrgteams(departmentIds, new Date());
        List<Long> personIds = Lists.newArrayListWithCapacity(10);
        for (Map<String,Object> map : mapList) {
            // The value under "person" is cast to Long, and a map without that key adds null. A
            // person found in several teams is added once per map.
            personIds.add((Long) map.get("person"));
        }
        return personIds;
    }
}
