/*
 * Mutable holder for one receiver id, kept as a string and not parsed.
 */
package kd.hr.hrcs.common.model.earlywarn;

/**
 * 预警消息接收人配置中的一个接收人；id 为数字字符串（部门类型时为组织团队id）。
 */
public class WarnMessageReceiver {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
