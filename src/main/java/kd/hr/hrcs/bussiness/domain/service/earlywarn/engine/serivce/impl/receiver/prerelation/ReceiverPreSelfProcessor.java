/*
 * Turns receiver field values into user ids for the case where the receiver is the field value
 * itself, through a lazily created shared instance. Each method takes a list of receivers of one
 * value type: system users get a map from their own id to itself and the list comes back
 * unchanged. Persons and employees get a map from their id to null, and the list then goes to
 * ReceiverApiHelper with a "person" or "employee" tag. Department-employee ids go straight to
 * ReceiverApiHelper with no map set.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverApiHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

/**
 * @Desc : 自身转换
 */
@ExcludeFromJacocoGeneratedReport
public class ReceiverPreSelfProcessor extends AbstractReceiverPreProcessor {

    private ReceiverPreSelfProcessor() {
    }
    /**
     * volatile makes other threads see a fully built instance once the reference is non-null,
     * which double-checked locking needs.
     */
    private static volatile ReceiverPreSelfProcessor service = null;

    public static ReceiverPreSelfProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPreSelfProcessor.class) {
                // Second check inside the lock keeps two threads that both passed the first check
                // from creating two instances.
                if (service == null) {
                    service = new ReceiverPreSelfProcessor();
                }
            }
        }
        return service;
    }

    /**
     * 用户直接返回
     */
    @Override
    public List<ReceiverFieldResultBo> processSysUserTrans(List<ReceiverFieldResultBo> userIdList){
        for (ReceiverFieldResultBo receiver : userIdList) {
            Map<Long,Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(1);
            // Key and value are the same id because a system user is already the target user.
            superiorPersonMap.put(receiver.getFiledId(),receiver.getFiledId());
            receiver.setSuperiorPersonMap(superiorPersonMap);
        }
        return userIdList;
    }

    /**
     * 转换成用户id
     */
    @Override
    public List<ReceiverFieldResultBo> processPersonTrans(List<ReceiverFieldResultBo> personIdLList){
        for (ReceiverFieldResultBo receiver : personIdLList) {
            Map<Long,Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(1);
            // Value is left null here, keyed by the person id, before the lookup runs.
            superiorPersonMap.put(receiver.getFiledId(),null);
            receiver.setSuperiorPersonMap(superiorPersonMap);
        }
        // The helper's result is returned, not the input list, so callers must use the returned
        // list.
        return ReceiverApiHelper.getUserIdByPersonOrEmployee(personIdLList, "person");
    }

    /**
     * 转换成用户id
     */
    @Override
    public List<ReceiverFieldResultBo> processEmployeeTrans(List<ReceiverFieldResultBo> employeeIdLList){
        for (ReceiverFieldResultBo receiver : employeeIdLList) {
            Map<Long,Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(1);
            superiorPersonMap.put(receiver.getFiledId(),null);
            receiver.setSuperiorPersonMap(superiorPersonMap);
        }
        return ReceiverApiHelper.getUserIdByPersonOrEmployee(employeeIdLList, "employee");
    }

    /**
     * 转换成用户id
     */
    @Override
    public List<ReceiverFieldResultBo> processDepempTrans(List<ReceiverFieldResultBo> depempIdList){
        // No superiorPersonMap is set on these receivers, unlike the person and employee paths.
        return ReceiverApiHelper.getUserIdByDepemp(depempIdList);
    }
}
