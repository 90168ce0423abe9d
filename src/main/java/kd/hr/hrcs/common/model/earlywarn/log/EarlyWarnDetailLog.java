package kd.hr.hrcs.common.model.earlywarn.log;

import java.util.Date;

/**
 * 预警运行详细日志（hrcs_earlywarn_log 的分录行）。As an entry bean, id is the parent log id and
 * entryId the row id; the other fields map to the lower-cased property names.
 */
public class EarlyWarnDetailLog {
    /** 父单据id */
    private long id;
    /** 分录id */
    private long entryId;
    /** 步骤顺序 */
    private int seq;
    /** 执行步骤 */
    private String execStep;
    /** 步骤开始时间 */
    private Date enStartTime;
    /** 执行结果 */
    private String result;

    public EarlyWarnDetailLog setId(long id) {
        this.id = id;
        return this;
    }

    public EarlyWarnDetailLog setEntryId(long entryId) {
        this.entryId = entryId;
        return this;
    }

    public EarlyWarnDetailLog setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public EarlyWarnDetailLog setExecStep(String execStep) {
        this.execStep = execStep;
        return this;
    }

    public EarlyWarnDetailLog setEnStartTime(Date enStartTime) {
        this.enStartTime = enStartTime;
        return this;
    }

    public EarlyWarnDetailLog setResult(String result) {
        this.result = result;
        return this;
    }
}
