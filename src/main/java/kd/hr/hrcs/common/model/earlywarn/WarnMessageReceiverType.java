/*
 * Receivers of one receiver type; the list starts empty and has no setter, so callers add to the
 * returned list.
 */
package kd.hr.hrcs.common.model.earlywarn;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 某一类预警消息接收人的配置及其接收人列表（不为 null）。
 */
public class WarnMessageReceiverType {
    private List<WarnMessageReceiver> receivers = Lists.newArrayListWithExpectedSize(10);

    public List<WarnMessageReceiver> getReceivers() {
        return receivers;
    }
}
