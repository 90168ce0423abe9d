/*
 * Computes the receivers of a warning by relation type and stores them in the context. The
 * scheme's relation entries are grouped into receiver field aliases per relation code. Then the
 * self, leader and department-leader processors each run on their own copy of the context's data
 * set. Their results are joined in that order. The context's own data set is only copied here,
 * never iterated.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;
import kd.hr.hrcs.common.constants.earlywarn.ReceiverRelationType;

import org.apache.curator.shaded.com.google.common.collect.Lists;

/**
 * 接收人关系计算
 */
@ExcludeFromJacocoGeneratedReport
public class ReceiverPreRelationProcessor {
    private ReceiverPreRelationProcessor(){}
    private volatile static ReceiverPreRelationProcessor service = null;

    public static ReceiverPreRelationProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverPreRelationProcessor.class) {
                if (service == null) {
                    service = new ReceiverPreRelationProcessor();
                }
            }
        }
        return service;
    }

    /**
     * 按预警方案的接收人关系（本人、直接上级、部门负责人）解析接收人，结果写入上下文
     * @param context 预警上下文
     */
    public void parseUsers(EarlyWarnContext context) {
        DataSet dataSet = context.getDataSet();
        // Each processor drains the data set it reads, so every relation gets a separate copy
        // taken before any of them runs.
        DataSet dataSetSelf = dataSet.copy();
        DataSet dataSetLeader = dataSet.copy();
        DataSet dataSetDeptLeader = dataSet.copy();
        DynamicObject dynamicObject = context.getWarnScheme();
        DynamicObject dyWarnScene = context.getWarnScene();
        DynamicObjectCollection rcRelationEntryColl = dynamicObject.getDynamicObjectCollection("rcrelationentryentity");
        // Without relation entries, the copies are closed and the context's relation result is
        // left unchanged.
        if (null == rcRelationEntryColl || rcRelationEntryColl.isEmpty()) {
            dataSetSelf.close();
            dataSetLeader.close();
            dataSetDeptLeader.close();
            return;
        }
        Map<String, Set<String>> resultMap = groupReceiver(rcRelationEntryColl);
        List<ReceiverFieldResultBo> userResult = Lists.newArrayListWithExpectedSize(10);
        try {
            // 先获取本人的，获取id即可
            if (resultMap.containsKey(ReceiverRelationType.SELF.getType())) {
                // Each processor gets only the aliases listed under its own relation code.
                userResult.addAll(ReceiverPreSelfProcessor.getInstance().parseUsersList(dataSetSelf, dyWarnScene, resultMap.get(ReceiverRelationType.SELF.getType())));
            }
            // 再获取直接上级的
            if (resultMap.containsKey(ReceiverRelationType.LEADER.getType())) {
                userResult.addAll(ReceiverPreLeaderProcessor.getInstance().parseUsersList(dataSetLeader, dyWarnScene, resultMap.get(ReceiverRelationType.LEADER.getType())));
            }
            // 部门负责人
            if (resultMap.containsKey(ReceiverRelationType.DEPT_LEADER.getType())) {
                userResult.addAll(ReceiverPreDeptLeaderProcessor.getInstance().parseUsersList(dataSetDeptLeader, dyWarnScene, resultMap.get(ReceiverRelationType.DEPT_LEADER.getType())));
            }
        } finally {
            // A processor reads its copy into memory and keeps no reference to it, so every copy,
            // used or not, is closed here, also when a processor throws.
            dataSetSelf.close();
            dataSetLeader.close();
            dataSetDeptLeader.close();
        }
        // The result is stored only after all processors return, so on an exception the context
        // keeps its previous value.
        context.setUserRelationResult(userResult);
    }

    /**
     * Example: entry one with rcrelationship "self,leader" and rcuser "creator", and entry two
     * with "leader" and "approver", give {self: {creator}, leader: {creator, approver}}.
     */
    private Map<String, Set<String>> groupReceiver(DynamicObjectCollection dynamicObjectCollection) {
        // 将对于所有数据进行聚合操作，相同码值进行聚合即可
        Map<String, Set<String>> resultMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dyEntry : dynamicObjectCollection) {
            buildRelationMap(resultMap, dyEntry);
        }
        return resultMap;
    }

    private void buildRelationMap(Map<String, Set<String>> resultMap, DynamicObject dyEntry) {
        String rcRelationShips = dyEntry.getString("rcrelationship");
        if (StringUtils.isBlank(rcRelationShips)) {
            return;
        }
        // Codes are split on commas and blank pieces are skipped. Pieces are not trimmed, so
        // surrounding spaces become part of the key.
        String[] rcRelationShipArr = rcRelationShips.split(",");
        for (String rcRelationShip : rcRelationShipArr) {
            if (StringUtils.isBlank(rcRelationShip)) {
                continue;
            }
            Set<String> rcFieldList = resultMap.get(rcRelationShip);
            if (rcFieldList == null) {
                rcFieldList = Sets.newHashSetWithExpectedSize(16);
                resultMap.put(rcRelationShip, rcFieldList);
            }
            // The set removes an alias repeated under the same relation code.
            rcFieldList.add(dyEntry.getString("rcuser"));
        }
    }
}
