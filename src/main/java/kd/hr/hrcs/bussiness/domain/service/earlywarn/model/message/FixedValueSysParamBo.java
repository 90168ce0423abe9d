/*
 * Holds one Date so that all date and time parameters of a template use the same moment; it is
 * null until set.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import java.util.Date;

/**
 * 固定值系统参数：一条消息模板中系统日期、系统时间所用的当前时间
 */
public class FixedValueSysParamBo {

    /**
     * 当前时间
     */
    private Date sysDate;

    public Date getSysDate() {
        return sysDate;
    }

    public void setSysDate(Date sysDate) {
        this.sysDate = sysDate;
    }
}
