package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警消息系统参数。The name is the bare placeholder text written as "[name]" in a message
 * template; it holds no regex metacharacters and never starts with "#".
 */
public enum WarnMsgSysParamEnum {
    /** 总数 */
    TOTAL("total"),
    /** 系统日期 */
    SYS_DATE("sysdate"),
    /** 系统时间 */
    SYS_TIME("systime"),
    /** 接收人姓名 */
    RECEIVER_NAME("receivername");

    private final String name;

    WarnMsgSysParamEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
