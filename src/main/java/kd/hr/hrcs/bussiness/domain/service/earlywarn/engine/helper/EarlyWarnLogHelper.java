/*
 * Records early-warning runs in two kinds of record: a header record and numbered detail entries.
 * createLog saves a header in the Running state and returns its id. Detail entries then attach to
 * that id, and endLog finally sets the status and end time. Detail entries take their step order
 * from a distributed cache counter keyed by account and header id, so entries written from
 * different processes share one sequence. findById turns any load failure into null, and existLog
 * and endLog rely on that to treat a failed load as a missing log.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.helper;

import java.util.Date;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.common.model.earlywarn.log.EarlyWarnDetailLog;
import kd.hr.hrcs.common.model.earlywarn.log.EarlyWarnLog;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleStatus;

public class EarlyWarnLogHelper {

    /**
     * Entity key used when the header log is read back by id and updated in endLog.
     */
    private static final String WARN_MONITOR_LOG = "hrcs_earlywarn_log";

    /**
     * Start and end time both get the same instant, so a running log shows zero duration until
     * endLog overwrites the end time. The returned id is the key every later detail or end call
     * must pass.
     */
    public static long createLog(String warnSchemeId, String warnSceneId, WarnScheduleOperationType execType) {
        Long currentUserId = RequestContext.get().getCurrUserId();
        Date now = KDDateUtils.now();
        long id = DBServiceHelper.genGlobalLongId();
        EarlyWarnLog log = new EarlyWarnLog();
        log.setId(id)
            .setWarnSchemeId(warnSchemeId)
            .setWarnSceneId(warnSceneId)
            .setStartTime(now)
            .setEndTime(now)
            .setExecStatus(WarnScheduleStatus.Running.toString())
            .setExecType(execType.toString())
            .setUserId(currentUserId);

        IDataEntityType type = OrmUtils.getDataEntityType(EarlyWarnLog.class);
        BusinessDataWriter.save(type, new EarlyWarnLog[]{log});
        return id;
    }

    @ExcludeFromJacocoGeneratedReport
    public static boolean existLog(long id) {
        return findById(id, "id") != null;
    }

    /**
     * A blank field list loads the whole record. Any exception, including a missing record, is
     * caught and becomes null, so callers cannot tell a failed load from an absent log.
     */
    public static DynamicObject findById(long id, String fields) {
        try {
            return StringUtils.isNotBlank(fields)
                ? BusinessDataServiceHelper.loadSingle(id, WARN_MONITOR_LOG, fields)
                : BusinessDataServiceHelper.loadSingle(id, WARN_MONITOR_LOG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the entry without saving it, so batchSaveDetailLogs can save many at once. The
     * entry's id is the parent log id, and a new global id becomes its entryId.
     */
    public static EarlyWarnDetailLog createBlankDetailLog(long earlyWarnLogId, String execStep, String result) {
        long id = DBServiceHelper.genGlobalLongId();
        // 通过分布式缓存自增获取同一日志下详细日志的步骤顺序
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("", new DistributeCacheHAPolicy(true, true));
        String accountId = RequestContext.get().getAccountId();
        String cacheKey = accountId + "_EarlyWarnDetailLog:" + earlyWarnLogId;
        // The counter is kept for 8 * 60 * 60 = 28800 seconds. Each call advances it, even if the
        // entry is never saved. If inc returns null, the step number falls back to 1.
        Long seq = cache.inc(cacheKey, 8 * 60 * 60);
        int seqValue = seq == null ? 1 : seq.intValue();

        // A result longer than 720 characters is cut to its first 710. For example, an
        // 800-character result is stored as 710 characters, while one of exactly 720 is kept
        // whole.
        EarlyWarnDetailLog log = new EarlyWarnDetailLog();
        //父单据id
        log.setId(earlyWarnLogId)
            .setEntryId(id)
            .setSeq(seqValue)
            .setExecStep(execStep)
            .setEnStartTime(KDDateUtils.now())
            .setResult(StringUtils.isNotBlank(result) && result.length() > 720 ? result.substring(0, 710) : result);
        return log;
    }

    public static void saveDetailLog(long earlyWarnLogId, String execStep, String result) {
        // Takes the next step number and saves the entry at once, as a single-element array.
        EarlyWarnDetailLog log = createBlankDetailLog(earlyWarnLogId, execStep, result);
        IDataEntityType type = OrmUtils.getDataEntityType(EarlyWarnDetailLog.class);
        BusinessDataWriter.save(type, new EarlyWarnDetailLog[]{log});
    }

    /**
     * 批量保存详细日志
     *
     * @param detailLogs 明细日志
     */
    public static void batchSaveDetailLogs(List<EarlyWarnDetailLog> detailLogs) {
        // An empty list returns without a write. A null list throws NullPointerException here.
        if (detailLogs.isEmpty()) {
            return;
        }
        IDataEntityType type = OrmUtils.getDataEntityType(EarlyWarnDetailLog.class);
        BusinessDataWriter.save(type, detailLogs.toArray(new EarlyWarnDetailLog[detailLogs.size()]));
    }

    public static void endLog(long id, WarnScheduleStatus status) {
        // Loads every field so the whole record can be written back. If the log is absent or the
        // load fails, the call does nothing.
        DynamicObject obj = findById(id, null);
        if (null == obj) {
            return;
        }
        obj.set("execstatus", status.getStatus());
        obj.set("endtime", KDDateUtils.now());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(WARN_MONITOR_LOG);
        serviceHelper.updateDataOne(obj);
    }
}
