/*
 * Resolves direct-superior receivers by passing each id group to a ReceiverApiHelper leader
 * lookup. User, person and depemp ids each have their own helper call. Employee ids are first
 * turned into person records and then take the person path. One shared instance is handed out
 * through double-checked locking.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import java.util.List;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.ReceiverApiHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

@ExcludeFromJacocoGeneratedReport
public class ReceiverPreLeaderProcessor extends AbstractReceiverPreProcessor {

    private ReceiverPreLeaderProcessor(){}
    private volatile static ReceiverPreLeaderProcessor service = null;

    public static ReceiverPreLeaderProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPreLeaderProcessor.class) {
                if (service == null) {
                    service = new ReceiverPreLeaderProcessor();
                }
            }
        }
        return service;
    }

    @Override
    public List<ReceiverFieldResultBo> processSysUserTrans(List<ReceiverFieldResultBo> userIdList) {
        return ReceiverApiHelper.getLeaderByUserId(userIdList);
    }

    @Override
    public List<ReceiverFieldResultBo> processPersonTrans(List<ReceiverFieldResultBo> personIdLList) {
        return ReceiverApiHelper.getLeaderByPersonId(personIdLList);
    }

    @Override
    public List<ReceiverFieldResultBo> processEmployeeTrans(List<ReceiverFieldResultBo> employeeIdLList) {
        List<ReceiverFieldResultBo> personIdLList = ReceiverApiHelper.getPersonIdByEmployeeId(employeeIdLList);
        return ReceiverApiHelper.getLeaderByPersonId(personIdLList);
    }

    @Override
    public List<ReceiverFieldResultBo> processDepempTrans(List<ReceiverFieldResultBo> depempIdList) {
        return ReceiverApiHelper.getLeaderByDepemp(depempIdList);
    }
}
