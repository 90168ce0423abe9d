/*
 * Splits the early-warning dataset into one row list per receiver, filtering by data permission
 * where a receiver's setting asks for it, and stores the lists on the context as WarnUserDataBo
 * items. execute first sorts fixed-user and role receivers into a filtered set and an unfiltered
 * set, with unfiltered winning on conflict. It then runs the superior-relation receivers, then the
 * unfiltered ones, then the filtered ones, and users handled in the relation pass are skipped
 * later. Each pass clears one shared receiver-to-DataSet map, fills it, and converts it to row
 * lists at its end.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.query.util.QFilterUtilHR;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;
import kd.hr.hrcs.common.model.earlywarn.ds.WarnDataRow;

/**
 * 权限过滤动作
 */
@ExcludeFromJacocoGeneratedReport
public class PermissionAction implements IEarlyWarnAction {

    public static final Log LOGGER = LogFactory.getLog(PermissionAction.class);

    /**
     * Tag passed with every EngineLog record this action writes.
     */
    private String ACTION_TAG_PERMISSION = ResManager.loadKDString("权限过滤动作", "PermissionAction_0", "hrmp-hrcs-warn-business");

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        log.logRecord(ACTION_TAG_PERMISSION, ResManager.loadKDString("开始处理权限过滤...", "PermissionAction_1", "hrmp-hrcs-warn-business"));
        DynamicObject warnScheme = context.getWarnScheme();
        DynamicObjectCollection roleEntryColl = warnScheme.getDynamicObjectCollection("rcroleentryentity");
        DynamicObjectCollection fixEntryColl = warnScheme.getDynamicObjectCollection("rcfixentryentity");
        // Sized from the receiver total that ReceiverAction stores on the context; it is only a
        // capacity hint, so a larger result still fits.
        List<WarnUserDataBo> warnUserDataBoList = Lists.newArrayListWithExpectedSize(context.getUserCount());
        //接收人分页大小
        int chunkSize = 100 * 5;
        //<接收人id,具备权限人员的数据集>
        Map<Long, DataSet> groupReceiver = Maps.newHashMapWithExpectedSize(16);
        // Every receiver's rows come from dataSet.copy() of this source set, so it can be copied
        // again for the next receiver.
        DataSet dataSet = context.getDataSet();
        //区分 直接设定为true，直接设定为false，有角色权限，有指定人员信息，没有权限过滤
        // 分类说明
        // 1.1未设定权限用户(有角色权限，有指定用户)
        // 1.2直接选择为true的用户
        // 2.1直接选择为false的用户
        // 3.已有角色如果是true，但是同时被指定为false。需要最终false,直接选择true
        Set<Long> userNotPermIdS = Sets.newHashSetWithExpectedSize(16);
        // Users whose fixed or role entry asks for data-permission filtering; userNotPermIdS above
        // holds those whose entry says to send all rows.
        Set<Long> userPermIdS = Sets.newHashSetWithExpectedSize(16);
        //上级关系人员结果---》参与权限过滤
        Set<Long> userRelationIdS = Sets.newHashSetWithExpectedSize(16);
        //同时是上级关系人员和指定/角色人员的用户
        Set<Long> userRepeatIdS = Sets.newHashSetWithExpectedSize(16);
        //查询构建用户receiver，满足分页处理
        buildPermIds(context,roleEntryColl, fixEntryColl, userNotPermIdS, userPermIdS, userRelationIdS);
        // 处理了 userRoleMap & receiverUserIds & buildPageIds 不再需要
        context.setUserRoleMap(null);
        // Both inputs are set to null once buildPermIds has read them, so any later reader of
        // these context fields gets null.
        context.setReceiverUserIds(null);
        //防止同时出现true\false
        userPermIdS.removeAll(userNotPermIdS);
        //拆分为三个，仅存在一个里面--单独过滤（设定为true，直接选择为true，未设定权限的用户）
        // TODO 注意优化点，不必每次拷贝整个数据集
        Iterator<Long> iterator = userRelationIdS.iterator();
        // Moves relation users who also sit in either set into userRepeatIdS, so the later passes
        // skip them and the relation pass adds their own rows. Example: user 7, a superior and in
        // userNotPermIdS, ends up in userRepeatIdS and out of userRelationIdS.
        while (iterator.hasNext()) {
            Long userId = iterator.next();
            if (userNotPermIdS.contains(userId)) {
                userRepeatIdS.add(userId);
                //处理完从仅处理关系人员移除，处理次数越来越少
                iterator.remove();
            } else if (userPermIdS.contains(userId)) {
                userRepeatIdS.add(userId);
                iterator.remove();
            }
        }
        //分页处理 优先上级关系处理，已经处理过的人员，不再进行权限计算
        List<ReceiverFieldResultBo> userRelationResult = context.getUserRelationResult();
        // The relation pass runs only when the context holds superior results.
        if (userRelationResult != null && userRelationResult.size() > 0) {
            //计算总共的人员信息，再拆页
            int receiverSum = userRelationResult.stream()
                    .map(resultBo -> resultBo.getSuperiorPersonMap().size())
                    .mapToInt((val) -> val)
                    .sum();
            // receiverSum only sizes this list; batches are cut by result count, not receiver
            // count. Example: 250 results become Lists.partition views of 100, 100 and 50, while
            // 80 results stay as one batch.
            List<List<ReceiverFieldResultBo>> userRelationSubList = Lists.newArrayListWithExpectedSize(receiverSum / 100);
            if (userRelationResult.size() > 100) {
                userRelationSubList = Lists.partition(userRelationResult, 100);
            } else {
                userRelationSubList.add(userRelationResult);
            }
            for (List<ReceiverFieldResultBo> userRelationSub : userRelationSubList) {
                // Each batch call clears groupReceiver and appends its own WarnUserDataBo items,
                // so a receiver named in results of two batches gets one item per batch.
                buildUserRelation(context, groupReceiver, dataSet, userNotPermIdS, userPermIdS, userRepeatIdS, userRelationSub, warnUserDataBoList);
            }
        }
        //分页处理
        if (userNotPermIdS.size() > chunkSize) {
            //切分为分页list
            List<Set<Long>> chunks = splitSet(userNotPermIdS, chunkSize);
            // splitSet empties userNotPermIdS into chunks of 500; the relation pass above has
            // already finished reading the set.
            for (Set<Long> userNotPermIdSetS : chunks) {
                groupNotPermReceiver(groupReceiver, dataSet, userNotPermIdSetS, userRepeatIdS, warnUserDataBoList);
            }
        } else {
            // With 500 users or fewer the whole set is handled as one batch.
            groupNotPermReceiver(groupReceiver, dataSet, userNotPermIdS, userRepeatIdS, warnUserDataBoList);
        }
        //分页处理
        if (userPermIdS.size() > chunkSize) {
            //切分为分页list
            List<Set<Long>> chunks = splitSet(userPermIdS, chunkSize);
            // Same chunking for users whose rows go through the data rule; each chunk makes one
            // data-rule call per user.
            for (Set<Long> userPermIdSetS : chunks) {
                groupPermReceiver(context, groupReceiver, dataSet, userPermIdSetS, userRepeatIdS, warnUserDataBoList);
            }
        } else {
            groupPermReceiver(context, groupReceiver, dataSet, userPermIdS, userRepeatIdS, warnUserDataBoList);
        }
        //释放
        groupReceiver.clear();
        //权限计算，处理后回写到上下文中构建消息
        context.setWarnUserDataBoList(warnUserDataBoList);
        log.logRecord(ACTION_TAG_PERMISSION, ResManager.loadKDString("权限过滤成功", "PermissionAction_2", "hrmp-hrcs-warn-business"));
    }

    /**
     * 按上级关系人员构建dataset
     *
     * @param context              上下文
     * @param groupReceiver        分组dataset
     * @param dataSet              原始数据集
     * @param userNotPermIdS       不需要权限过滤的用户
     * @param userPermIdS          有权限用户
     * @param userRepeatIdS        同时是上级关系人员和指定/角色人员的用户
     * @param userRelationResult   上级关系人员
     * @param warnUserDataBoList   转换结果
     */
    private void buildUserRelation(EarlyWarnContext context, Map<Long, DataSet> groupReceiver, DataSet dataSet,
                                   Set<Long> userNotPermIdS, Set<Long> userPermIdS, Set<Long> userRepeatIdS,
                                   List<ReceiverFieldResultBo> userRelationResult, List<WarnUserDataBo> warnUserDataBoList) {
        // Clearing first keeps entries of the previous batch from being converted again.
        groupReceiver.clear();
        for (ReceiverFieldResultBo receiverFieldResultBo : userRelationResult) {
            for (Long receiver : receiverFieldResultBo.getSuperiorPersonMap().values()) {
                // Null or zero superior ids are skipped, since buildPermIds collects them
                // unfiltered.
                if (receiver == null || receiver == 0) {
                    continue;
                }
                //根据接收人、过滤字段分组
                if (userRepeatIdS.contains(receiver)) {
                    //上级关系人员在其中，先按关系字段过滤
                    String filter = receiverFieldResultBo.getFieldAlias() + "=" + receiverFieldResultBo.getFiledId();
                    // Keeps only rows whose relation field equals this result's id; for example
                    // alias dept and id 42 give the filter dept=42.
                    DataSet dataSetRelation = dataSet.copy().filter(filter);
                    unionDataSet(groupReceiver, receiver, dataSetRelation);
                    // A repeat receiver also gets the rows of their own setting: the whole dataset
                    // when unfiltered, or the data-rule subset through permReceiver. This runs
                    // once per relation result naming them, so the same rows may be unioned
                    // several times until distinct removes them in transformUserData.
                    if (userNotPermIdS.contains(receiver)) {
                        //不需要权限过滤，合并原始数据集
                        unionDataSet(groupReceiver, receiver, dataSet.copy());
                    } else if (userPermIdS.contains(receiver)) {
                        permReceiver(context, receiver, dataSet.copy(), groupReceiver);
                    }
                    //上级关系人员不包含,则仅处理关系
                } else {
                    // A relation-only receiver gets just the rows matching this result's field
                    // value, with no data-permission step.
                    String filter = receiverFieldResultBo.getFieldAlias() + "=" + receiverFieldResultBo.getFiledId();
                    DataSet dataSetRelation = dataSet.copy().filter(filter);
                    unionDataSet(groupReceiver, receiver, dataSetRelation);
                }
            }
        }
        // Converts this batch's map entries into WarnUserDataBo items appended to the shared
        // result list.
        transformUserData(groupReceiver, warnUserDataBoList);
    }


    /**
     * groupReceiver转换WarnUserDataBo的bodyList
     *
     * @param groupReceiver 参与dataset分组的数据
     * @param warnUserDataBoList WarnUserDataBo
     */
    public void transformUserData(Map<Long, DataSet> groupReceiver, List<WarnUserDataBo> warnUserDataBoList) {
        // Produces one WarnUserDataBo per map entry, keyed by the receiver id.
        for (Map.Entry<Long, DataSet> entry : groupReceiver.entrySet()) {
            WarnUserDataBo warnUserDataBo = new WarnUserDataBo();

            DataSet dataSet = entry.getValue();
            // 合并后的数据集可能存在重复数据，去重
            dataSet = dataSet.distinct();
            // warnUserDataBo 类型转换
            RowMeta rowMeta = dataSet.getRowMeta();
            List<Row> listRow = Lists.newArrayListWithExpectedSize(10);
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Each row is paired with the set's RowMeta in a WarnDataRow, and the list keeps
                // these rows after the set is closed below.
                WarnDataRow warnDataRow = new WarnDataRow(rowMeta, row);
                listRow.add(warnDataRow);
            }
            // Closed once fully read; the Bo keeps only the collected row list.
            dataSet.close();
            warnUserDataBo.setBodyList(listRow);
            warnUserDataBo.setReceiverUserId(entry.getKey());
            warnUserDataBoList.add(warnUserDataBo);
        }

    }

    /**
     * 以用户数据权限结果为准
     *
     * @param context       上下文
     * @param groupReceiver 分组dataset
     * @param dataSet       原始数据集
     * @param userPermIdS   有权限用户
     * @param userRepeatIdS 已按上级关系处理过的用户
     */
    private void groupPermReceiver(EarlyWarnContext context, Map<Long, DataSet> groupReceiver, DataSet dataSet, Set<Long> userPermIdS, Set<Long> userRepeatIdS
            , List<WarnUserDataBo> warnUserDataBoList) {
        // Cleared so only this chunk's receivers are converted.
        groupReceiver.clear();
        for (Long userId : userPermIdS) {
            if (userId == null || userId == 0) {
                continue;
            }
            //未受上级关系人员影响，还需要结合权限计算
            if (!userRepeatIdS.contains(userId)) {
                // Users already covered in the relation pass are skipped; every other user gets a
                // fresh copy filtered by their own data rule.
                permReceiver(context, userId, dataSet.copy(), groupReceiver);
            }
        }
        transformUserData(groupReceiver, warnUserDataBoList);
    }

    /**
     * 不需要权限过滤的人员梳理
     *
     * @param groupReceiver 分组dataset
     * @param dataSet       原始数据集
     * @param userNotPermIdS 不需要权限过滤的人
     * @param userRepeatIdS 已按上级关系处理过的用户
     */
    private void groupNotPermReceiver(Map<Long, DataSet> groupReceiver, DataSet dataSet, Set<Long> userNotPermIdS, Set<Long> userRepeatIdS
            , List<WarnUserDataBo> warnUserDataBoList) {
        groupReceiver.clear();
        for (Long userId : userNotPermIdS) {
            if (userId == null || userId == 0) {
                continue;
            }
            //未受上级关系人员影响
            if (!userRepeatIdS.contains(userId)) {
                //原始dataset拷贝，不再进行权限过滤
                groupReceiver.put(userId, dataSet.copy());
            }
        }
        // Unfiltered users get the full source copy, deduplicated during conversion.
        transformUserData(groupReceiver, warnUserDataBoList);
    }

    /**
     * Empties originalSet: each step takes the first element from a new iterator and removes it,
     * so the caller's set is empty on return. Example: 1200 ids with chunkSize 500 give chunks of
     * 500, 500 and 200. chunkSize must be positive, since with zero nothing is removed and the
     * loop never ends.
     */
    public List<Set<Long>> splitSet(Set<Long> originalSet, int chunkSize) {
        List<Set<Long>> chunks = Lists.newArrayListWithCapacity(originalSet.size() / chunkSize + 1);
        while (originalSet.size() > 0) {
            Set<Long> chunk = Sets.newHashSetWithExpectedSize(chunkSize);
            int size = Math.min(originalSet.size(), chunkSize);
            for (int i = 0; i < size; i++) {
                chunk.add(originalSet.iterator().next());
                originalSet.remove(originalSet.iterator().next());
            }
            chunks.add(chunk);
        }
        return chunks;
    }


    /**
     * Fills the three sets from the context: fixed users and role members by the perm flag of
     * their matching scheme entry, and superiors from every relation result.
     */
    private void buildPermIds(EarlyWarnContext context,
                              DynamicObjectCollection roleEntryColl,
                              DynamicObjectCollection fixEntryColl,
                              Set<Long> userNotPermIdS, Set<Long> userPermIdS, Set<Long> userRelationIdS) {
        List<Long> receiverUserIds = context.getReceiverUserIds();
        //指定人员
        if (null != fixEntryColl && !fixEntryColl.isEmpty() && receiverUserIds != null && receiverUserIds.size() > 0) {
            // Each receiver id is expected to have a fixed entry whose rcfixuser id matches;
            // otherwise findAny().get() throws NoSuchElementException and execute stops.
            for (Long userId : receiverUserIds) {
                //先过滤出同一个人的分录，再进行后续操作
                @SuppressWarnings("OptionalGetWithoutIsPresent")
                DynamicObject entryDy = fixEntryColl.stream()
                        .filter(col -> userId.equals(col.getDynamicObject("rcfixuser").getLong("id")))
                        .findAny().get();
                // rcfixperm true puts the user in the filtered set, false in the unfiltered set.
                if (entryDy.getBoolean("rcfixperm")) {
                    userPermIdS.add(userId);
                } else {
                    userNotPermIdS.add(userId);
                }
            }

        }
        //所有角色人员Map
        Map<String, List<Long>> userRoleMap = context.getUserRoleMap();
        if (null != roleEntryColl && !roleEntryColl.isEmpty() && userRoleMap != null && userRoleMap.size() > 0) {

            // Role keys are matched case-insensitively against the entry's role id string; a role
            // with no matching entry also makes get() throw.
            for (Map.Entry<String, List<Long>> entry : userRoleMap.entrySet()) {
                @SuppressWarnings("OptionalGetWithoutIsPresent")
                DynamicObject entryDy = roleEntryColl.stream()
                        .filter(col -> entry.getKey().equalsIgnoreCase(col.getDynamicObject("rcroleentry").getString("id")))
                        .findAny().get();
                // roleperm decides for every member of the role; a user in two roles with
                // different flags lands in both sets, and the removeAll in execute leaves them
                // unfiltered.
                if (entryDy.getBoolean("roleperm")) {
                    for (Long receiver : userRoleMap.get(entry.getKey())) {
                        userPermIdS.add(receiver);
                    }
                } else {
                    for (Long receiver : userRoleMap.get(entry.getKey())) {
                        userNotPermIdS.add(receiver);
                    }
                }
            }
        }
        //上级关系人员结果梳理
        List<ReceiverFieldResultBo> userRelationResult = context.getUserRelationResult();
        if (userRelationResult != null && userRelationResult.size() > 0) {
            for (ReceiverFieldResultBo receiverFieldResultBo : userRelationResult) {
                // Superior ids are collected as given, nulls and zeros included.
                userRelationIdS.addAll(receiverFieldResultBo.getSuperiorPersonMap().values());
            }
        }
    }


    /**
     * 场景数据权限过滤
     */
    private void permReceiver(EarlyWarnContext context, Long userId, DataSet dataSet, Map<Long, DataSet> groupReceiver) {
        // permError stays false unless an exception is thrown, so the finally block adds dataSet
        // on every normal exit, including the early returns below.
        boolean permError = false;
        try {
            //参数校验，场景实体+业务模型校验
            DynamicObject warnScene = context.getWarnScene();
            //参数如果为空直接返回
            if (warnScene.getDynamicObject("warnfromentiy") == null || warnScene.getDynamicObject("warnbizappid") == null) {
                // Returning here still runs finally, so this receiver gets the unfiltered copy.
                return;
            }
            String warnFromEntity = warnScene.getDynamicObject("warnfromentiy").getString("number");
            LOGGER.info("permReceiver_getDimMap_entity:{}", warnFromEntity);
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Object>> dimensionMap = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                    "hrcs", "IHRCSPermManageService", "getPropDimensionMappingByEntity",
                    new Object[]{warnFromEntity});
            LOGGER.info("permReceiver_getDimMap_data_entity:{},data:{}", warnFromEntity, dimensionMap);
            if (dimensionMap == null || dimensionMap.size()==0) {
                LOGGER.warn("permReceiver_getDimMap_data_is_null,entity", warnFromEntity);
                // As above, an empty dimension map leaves the receiver with the unfiltered copy.
                return;
            }
            String warnBizAppId = warnScene.getDynamicObject("warnbizappid").getString("id");
            // 获取预警配置中的权限配置数据
            Map<String, PermissionBo> permissionBoMap = warnScene.getDynamicObjectCollection("warnrcpermentryentity").stream()
                    .map(row -> new PermissionBo(row.getDynamicObject("warnentityperm").getString("id"), row.getString("fieldalias")))
                    .collect(Collectors.toMap(PermissionBo::getWarnEntityPerm, Function.identity()));
            // The dimension ids are parsed with Long.parseLong, so a non-numeric id throws and
            // this user gets no rows.
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
            // hr_dataperm_needCheckDims
            params.put("hr_dataperm_needCheckDims", permissionBoMap.keySet().stream().map(Long::parseLong).collect(Collectors.toList()));
            // hr_dataperm_ignoreDataRulePerm
            params.put("hr_dataperm_ignoreDataRulePerm", "true");
            LOGGER.info("permReceiver_getPermissionData_param_is_userId:{},appId:{},entityId:{},params:{}",
                    userId, warnBizAppId, warnFromEntity, params);
            // A null rule leaves dataSet unfiltered; otherwise the rule's properties are renamed
            // to dataset aliases and turned into a where clause.
            QFilter dataPermQFilter = (QFilter) HRMServiceHelper.invokeHRMPService(
                    "hrcs", "IHRCSDataPermissionService", "getDataRule",
                    new Object[]{userId, warnBizAppId, warnFromEntity, "47150e89000000ac", params});
            LOGGER.info("permReceiver_getPermissionData_data_{}", dataPermQFilter);
            if (null == dataPermQFilter) {
                LOGGER.warn("permReceiver_getPermissionData_data_is_null!userId:{}", userId);
                //TODO 没有权限规则时不过滤数据集
            } else {
                // 动态对象字段替换
                QFilter warnFieldPermQFilter = convertPermQFilterFields(dataPermQFilter, dimensionMap, permissionBoMap);
                // toDataSet
                String whereSql = QFilterUtilHR.toQFilterString(warnFieldPermQFilter, true, false, null, null, 1000);
                // dataSet now points at the filtered set, which the finally block passes to
                // unionDataSet.
                dataSet = dataSet.filter(whereSql);
            }
            // TODO 优化：过滤后数据集相同，payload相同的合并

        } catch (Exception exception) {
            // On error this user gets no entry in groupReceiver and so no message data.
            permError = true;
            LOGGER.error("PermissionAction.permReceiver_error", exception);
        } finally {
            if (!permError) {
                unionDataSet(groupReceiver, userId, dataSet);
            }
        }
    }

    /**
     * 合并dataset
     *
     * @param groupReceiver 分组dataset
     * @param receiver      接收人id
     * @param dataSet       待合并的数据集
     */
    private void unionDataSet(Map<Long, DataSet> groupReceiver, Long receiver, DataSet dataSet) {
        // The first set for a receiver is stored as it is; later ones are unioned onto it, which
        // may repeat rows until transformUserData runs distinct.
        DataSet dataSetOld = groupReceiver.get(receiver);
        if (dataSetOld != null) {
            groupReceiver.put(receiver, dataSetOld.union(dataSet));
        } else {
            groupReceiver.put(receiver, dataSet);
        }
    }

    /**
     * 权限过滤条件属性替换对应的预警数据集属性
     */
    private QFilter convertPermQFilterFields(QFilter convertQFilter,
                                             Map<String, Map<String, Object>> dimensionMap,
                                             Map<String, PermissionBo> warnPermFieldMap) {
        LOGGER.info("convertPermQFilterFields_original_qFilter_{}", convertQFilter);
        // Renaming is done on this copy, not on convertQFilter; nested filters are added back
        // below after their own conversion.
        QFilter copy = convertQFilter.__copy(false);
        // 单数据属性需要忽略后缀数据值，多数据属性后面没有后缀，直接获取当前动态属性
        // 非数据属性也放到dimensionMap中存储了，为了统一处理
        String property = copy.getProperty();
        // Example: org.fbasedataid becomes org before the dimension lookup.
        if (HRStringUtils.isNotEmpty(property) && property.endsWith(".fbasedataid")) {
            property = property.substring(0, property.lastIndexOf("."));
        }
        Map<String, Object> dimensionDataMap = dimensionMap.get(property);
        // When the property has no dimension, or the dimension has no configured alias, the
        // property is kept and only a warning is logged.
        if (dimensionDataMap != null) {
            String dimensionId = String.valueOf(dimensionDataMap.get("dimensionid"));
            PermissionBo permissionBo = warnPermFieldMap.get(dimensionId);
            if (permissionBo != null) {
                copy.__setProperty(permissionBo.getFieldAlias());
            } else {
                LOGGER.warn("convertPermQFilterFields_getPermissionBo_is_null_dimensionId_is_{}", dimensionId);
            }
        } else {
            LOGGER.warn("convertPermQFilterFields_getDimensionDataMap_is_null_property_is_{}", property);
        }
        // Each nested filter is converted recursively and joined to the copy with and or or as the
        // nest says, so renaming reaches every level.
        List<QFilter.QFilterNest> nests = convertQFilter.getNests(true);
        for (QFilter.QFilterNest nest : nests) {
            QFilter nestFilter = nest.getFilter();
            QFilter copyNestFilter = convertPermQFilterFields(nestFilter, dimensionMap, warnPermFieldMap);
            if (nest.isAnd()) {
                copy.and(copyNestFilter);
            } else {
                copy.or(copyNestFilter);
            }
        }
        return copy;
    }
}
