/*
 * Contract for filling the content fields of a batch of messages in place. The default
 * getBitLength counts UTF-8 bytes, so an ASCII letter counts 1 and a Chinese character counts 3;
 * for example "ab中" gives 5.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message;

import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;

/**
 * 合并消息内容构造器（HTML / 纯文本）
 */
public interface IMergeMsgContentBuilder {

    /**
     * 构造消息内容
     *
     * @param hrMessageInfoList 消息集合
     */
    void buildContent(List<HRMessageInfo> hrMessageInfoList);

    /**
     * 字符串的字节长度（UTF-8），用于内容长度上限和表格宽度估算；null 为 0
     *
     * @param str 字符串
     * @return 字节长度
     */
    default int getBitLength(String str) {
        if (str == null) {
            return 0;
        }
        return str.getBytes(StandardCharsets.UTF_8).length;
    }
}
