/*
 * Resolves department-leader receivers. Each hook first turns its input into person records.
 * getChargeUserIdByPersonId looks up each person's main org id. getChargeUserIdByOrgId fetches the
 * charge persons of those orgs through the hrpi IHRPIChargeService queryChargePersonByOrgId call
 * at the current time. It stores them as keys of each receiver's superiorPersonMap and converts
 * them with ReceiverApiHelper.getUserIdByPersonOrEmployee using "person". One shared instance is
 * handed out through double-checked locking.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.openservicehelper.hrpi.HRPIPersonServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverApiHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

import org.apache.commons.collections.CollectionUtils;

@ExcludeFromJacocoGeneratedReport
public class ReceiverPreDeptLeaderProcessor extends AbstractReceiverPreProcessor {
    private volatile static ReceiverPreDeptLeaderProcessor service = null;

    public static ReceiverPreDeptLeaderProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPreDeptLeaderProcessor.class) {
                if (service == null) {
                    service = new ReceiverPreDeptLeaderProcessor();
                }
            }
        }
        return service;
    }

    /**
     * An empty input returns an empty list. Otherwise the main org is looked up once per person,
     * and the org id is written onto the passed records.
     */
    private List<ReceiverFieldResultBo> getChargeUserIdByPersonId(List<ReceiverFieldResultBo> personIdLList) {
        if (CollectionUtils.isEmpty(personIdLList)) {
            return Collections.EMPTY_LIST;
        }
        // 通过personId来查询组织id
        for (ReceiverFieldResultBo person : personIdLList) {
            // personId is used when present, and filedId otherwise. Example: a record with
            // personId null and filedId 42 gets the main org of person 42.
            Long orgId = HRPIPersonServiceHelper.getPersonMainOrgId(person.getPersonId() != null ?
                    person.getPersonId() : person.getFiledId());
            person.setOrgId(orgId);
        }
        return getChargeUserIdByOrgId(personIdLList);
    }

    private List<ReceiverFieldResultBo> getChargeUserIdByOrgId(List<ReceiverFieldResultBo> receivers) {
        // Org ids are collected in receiver order, with duplicates and nulls kept.
        List<Long> idList = receivers.stream().map(bo -> bo.getOrgId()).collect(Collectors.toList());
        Map<String, Object> paramData = Maps.newLinkedHashMapWithExpectedSize(16);
        paramData.put("orgIds", idList);
        paramData.put("queryDate", new Date());
        // The result maps org id to a list of maps, each holding a charge person under "person".
        // The cast is unchecked.
        Map<Long, List<Map<String, Object>>> apiResult = (Map<Long, List<Map<String, Object>>>)
                HRMServiceHelper.invokeHRMPService("hrpi",
                        "IHRPIChargeService", "queryChargePersonByOrgId",
                        new Object[]{idList, new Date()});
        // Every receiver whose org matches a key gets its own new map, so two receivers in one org
        // each get a map of that org's charge persons. Map values are null, and only the keys
        // carry person ids. A receiver whose org is missing from the result keeps its previous
        // map.
        for (Map.Entry<Long, List<Map<String, Object>>> entry : apiResult.entrySet()) {
            for (ReceiverFieldResultBo receiver : receivers) {
                if (entry.getKey().equals(receiver.getOrgId())) {
                    List<Map<String, Object>> valueList = entry.getValue();
                    Map<Long, Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(16);
                    for (Map<String, Object> mapValue : valueList) {
                        superiorPersonMap.put((Long) mapValue.get("person"), null);
                    }
                    receiver.setSuperiorPersonMap(superiorPersonMap);
                }
            }
        }
        return ReceiverApiHelper.getUserIdByPersonOrEmployee(receivers, "person");
    }

    @Override
    public List<ReceiverFieldResultBo> processSysUserTrans(List<ReceiverFieldResultBo> userIdList) {
        List<ReceiverFieldResultBo> personIds = ReceiverApiHelper.getEmployeeOrPersonIdByUserIdNew(userIdList, "person");
        return getChargeUserIdByPersonId(personIds);
    }

    @Override
    public List<ReceiverFieldResultBo> processPersonTrans(List<ReceiverFieldResultBo> personIdLList) {
        return getChargeUserIdByPersonId(personIdLList);
    }

    @Override
    public List<ReceiverFieldResultBo> processEmployeeTrans(List<ReceiverFieldResultBo> employeeIdLList) {
        List<ReceiverFieldResultBo> personIdLList = ReceiverApiHelper.getPersonIdByEmployeeId(employeeIdLList);
        return getChargeUserIdByPersonId(personIdLList);
    }

    @Override
    public List<ReceiverFieldResultBo> processDepempTrans(List<ReceiverFieldResultBo> depempIdList) {
        List<ReceiverFieldResultBo> personIdLList = ReceiverApiHelper.getPersonIdsByDepempNew(depempIdList);
        return getChargeUserIdByPersonId(personIdLList);
    }
}
