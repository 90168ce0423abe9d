/*
 * Maps each person-like base data option to its entity number, fixed per constant and read via
 * getEntityNumber; for example EMPLOYEE gives "hrpi_employee".
 */
package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警接收人字段可用的人员类基础资料（用户、人员、员工、员工人员中间表）。
 */
public enum WarnPersonEntityNumEnum {
    /** 用户 */
    USER("bos_user"),
    /** 人员 */
    PERSON("hrpi_person"),
    /** 员工 */
    EMPLOYEE("hrpi_employee"),
    /** 员工人员中间表 */
    ORG_PERSON("hrpi_depemp");

    private final String entityNumber;

    WarnPersonEntityNumEnum(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
