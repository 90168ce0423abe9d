package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message;

import java.util.List;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;

/**
 * 预警消息构造器
 */
public interface IMessageBuilder {

    /**
     * 构造消息，结果写入上下文的消息集合
     *
     * @param context 预警上下文
     */
    void buildMessage(EarlyWarnContext context);

    /**
     * 消息模板无变量时，为全部接收人构造一条消息并加入集合
     *
     * @param context                预警上下文
     * @param messageContentConfigBo 消息模板
     * @param hrMessageInfoList      消息集合
     */
    void noParamBuildInfo(EarlyWarnContext context, MessageContentConfigBo messageContentConfigBo,
                          List<HRMessageInfo> hrMessageInfoList);
}
