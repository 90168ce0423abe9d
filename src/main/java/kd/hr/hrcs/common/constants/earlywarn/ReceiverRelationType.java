package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警接收人关系类型（本人、直接上级、部门负责人）。
 * The code is what the scheme's relation entry stores in "rcrelationship" (comma-separated).
 */
public enum ReceiverRelationType {
    /** 本人 */
    SELF("self"),
    /** 直接上级 */
    LEADER("leader"),
    /** 部门负责人 */
    DEPT_LEADER("deptleader");

    private final String type;

    ReceiverRelationType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
