package kd.hr.hrcs.bussiness.domain.service.earlywarn;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预警方案服务
 */
public class WarnSchemeService {

    /**
     * 预警方案的消息表格配置分录：channel, titleline, dataline, seqrule
     */
    public static final String MSG_TABLE_ENTRY = "msgtableentry";

    private WarnSchemeService() {
    }

    /**
     * 查询预警方案的消息表格配置行（所有渠道），按分录顺序返回；方案不存在或没有配置时返回空集合，不返回 null
     *
     * @param schemePk 预警方案主键
     * @return 消息表格配置行
     */
    public static List<DynamicObject> getSchemeMsgTableDyList(Object schemePk) {
        List<DynamicObject> tableRows = Lists.newArrayListWithExpectedSize(10);
        if (schemePk == null) {
            return tableRows;
        }
        DynamicObject schemeDy = new HRBaseServiceHelper("hrcs_warnscheme").loadSingle(schemePk);
        if (schemeDy == null) {
            return tableRows;
        }
        DynamicObjectCollection entryRows = schemeDy.getDynamicObjectCollection(MSG_TABLE_ENTRY);
        if (entryRows == null || entryRows.isEmpty()) {
            return tableRows;
        }
        tableRows.addAll(entryRows);
        // Stable sort: rows with equal seq keep their stored order.
        tableRows.sort(Comparator.comparingInt(row -> row.getInt("seq")));
        return tableRows;
    }
}
