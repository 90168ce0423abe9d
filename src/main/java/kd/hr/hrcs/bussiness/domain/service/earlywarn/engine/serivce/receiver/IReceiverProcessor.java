package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.receiver;

import java.util.List;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.WarnReceiverParamBo;

/**
 * 接收人解析器：按一种接收人类型的配置解析出接收对象id
 */
public interface IReceiverProcessor {

    /**
     * 解析接收对象，永不返回 null
     *
     * @param warnReceiverParamBo 接收人解析参数
     * @return 接收对象id集合
     */
    List<Long> parseUsers(WarnReceiverParamBo warnReceiverParamBo);
}
