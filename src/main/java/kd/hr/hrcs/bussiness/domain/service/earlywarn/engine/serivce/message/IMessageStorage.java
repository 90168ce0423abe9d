package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgDataPersistBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgFinalPersistObj;

/**
 * @desc : 存储消息数据
 */
public interface IMessageStorage<T,E> {

    /**
     * 存储消息数据
     */
    void storeMessage(EarlyWarnContext ctx, EngineLog engineLog);

    /**
     * 转化为存储的实体对象
     */
    MsgFinalPersistObj<T,E> toStoreApiObj(Object msgId, MsgDataPersistBo msgDataPersistBo);

}
