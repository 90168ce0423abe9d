/*
 * Runs one early-warning execution. The constructor loads the scheme and scene and gathers join
 * entities, query fields, calculated fields and per-channel message templates into a context. It
 * also fixes the action list. execute then passes that context and the engine log through each
 * action in list order. The context is the shared state: each action reads what earlier ones
 * stored there. The data set the context holds is closed when execute ends, whether it ends
 * normally or by an exception. Progress is written to the engine log as detail rows before and
 * after the context is built.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.CalFieldHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.WarnCalcFieldService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.CheckConfigAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.GetDataAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.IEarlyWarnAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.MessageAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.PermissionAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.ReceiverAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MessageBuilderHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;

/**
 * 预警引擎：加载预警方案和场景，构建预警上下文，依次执行 配置校验、取数、接收人、权限过滤、消息 动作
 */
@ExcludeFromJacocoGeneratedReport
public class EarlyWarnEngine {

    private static final Log LOGGER = LogFactory.getLog(EarlyWarnEngine.class);

    private final EngineLog log;

    private final EarlyWarnContext context;

    /**
     * Order matters: data comes before receivers, receivers before the permission filter, and the
     * permission result before the messages.
     */
    private final List<IEarlyWarnAction> actions;

    /**
     * Loads everything the run needs; a missing scheme or scene is thrown.
     *
     * @param warnSchemeId  预警方案id
     * @param warnSceneId   预警场景id
     * @param log           引擎日志，已关联本次执行的日志记录
     * @param operationType 执行类型
     */
    public EarlyWarnEngine(String warnSchemeId, String warnSceneId, EngineLog log, String operationType) {
        // Assigned before buildContext runs, because buildContext reads log.getEarlyWarnLogId();
        // moving this line below it would read a null field.
        this.log = log;
        LOGGER.info("EarlyWarnEngine_init_scheme_{}_scene_{}_type_{}", warnSchemeId, warnSceneId, operationType);
        log.logRecord(getActionTag(), ResManager.loadKDString("开始构建预警上下文...", "EarlyWarnEngine_1",
            "hrmp-hrcs-warn-business"));
        // If this throws, only the start row above has been saved and the success row below is
        // never written, so the stored detail shows where construction stopped.
        this.context = buildContext(warnSchemeId, warnSceneId);
        log.logRecord(getActionTag(), ResManager.loadKDString("成功构建预警上下文...", "EarlyWarnEngine_2",
            "hrmp-hrcs-warn-business"));
        // Each engine builds its own action objects, and execute walks them in exactly this list
        // order.
        this.actions = Lists.newArrayList(new CheckConfigAction(), new GetDataAction(), new ReceiverAction(),
            new PermissionAction(), new MessageAction());
    }

    /**
     * 执行全部动作；任一动作抛出异常即停止，异常交给调用方
     */
    public void execute() {
        // The finally block closes the context's data set, so after the first call the context
        // holds a closed data set.
        try {
            for (IEarlyWarnAction action : actions) {
                action.execute(context, log);
            }
        } finally {
            // The data set is only read by the actions above; it is released however they end.
            DataSet dataSet = context.getDataSet();
            // The data set is null when no action has stored one, for example when an earlier
            // action throws first; closing is skipped then.
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * Localized tag for the engine's own log rows, looked up in the hrmp-hrcs-warn-business
     * resources on every call.
     */
    private String getActionTag() {
        return ResManager.loadKDString("预警引擎", "EarlyWarnEngine_0", "hrmp-hrcs-warn-business");
    }

    /**
     * Long.valueOf throws NumberFormatException for a non-numeric id before any lookup. The scheme
     * is checked before the scene is loaded, so a missing scheme is reported even when the scene
     * is also missing.
     */
    private EarlyWarnContext buildContext(String warnSchemeId, String warnSceneId) {
        DynamicObject warnScheme = new HRBaseServiceHelper("hrcs_warnscheme").loadSingle(Long.valueOf(warnSchemeId));
        if (warnScheme == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("预警方案不存在：%s", "EarlyWarnEngine_3",
                "hrmp-hrcs-warn-business"), warnSchemeId));
        }
        WarningSceneService sceneService = WarningSceneService.getInstance();
        DynamicObject warnScene = sceneService.loadSceneDyById(Long.valueOf(warnSceneId));
        if (warnScene == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("预警场景不存在：%s", "EarlyWarnEngine_4",
                "hrmp-hrcs-warn-business"), warnSceneId));
        }
        // 联接实体和查询字段（预警对象模板 + 场景）
        List<JoinEntityCommonBo> joinEntities = Lists.newArrayList(sceneService.queryAllJoinEntitiesAndAssemble(warnScene));
        List<QueryFieldCommonBo> queryFields = Lists.newArrayList(sceneService.queryAllQueryFieldsAndAssemble(warnScene));
        // Passing the log id ties the context to this execution's log record.
        EarlyWarnContext warnContext = new EarlyWarnContext(warnScheme, warnScene, log.getEarlyWarnLogId(),
            joinEntities, queryFields);
        warnContext.setCalFieldList(loadCalFields(warnScheme, warnScene));
        warnContext.setMsgContentConfigList(loadMsgContentConfig(warnScheme));
        // 消息拆分
        warnContext.setSplitMsg(warnScheme.getBoolean("splitmsg"));
        warnContext.setSplitDimension(warnScheme.getString("splitdimension"));
        // Starts empty. The context holds this same map instance, so whatever later steps add to
        // it is shared through the context.
        Map<Long, DataSet> groupReceiver = Maps.newHashMapWithExpectedSize(16);
        warnContext.setGroupReceiver(groupReceiver);
        return warnContext;
    }

    /**
     * 计算字段：场景的（与取数一致，含预警对象模板中选中的），再加方案自己的（编码重复的不再加入）
     */
    private List<WarnCalFieldBo> loadCalFields(DynamicObject warnScheme, DynamicObject warnScene) {
        WarnCalcFieldService calcFieldService = WarnCalcFieldService.getInstance();
        List<WarnCalFieldBo> calFields = Lists.newArrayList(calcFieldService.loadSceneAllFieldCalFieldsBySourceId(warnScene));
        Set<String> fieldNumbers = Sets.newHashSetWithExpectedSize(calFields.size());
        calFields.forEach(field -> fieldNumbers.add(field.getFieldNumber()));
        List<WarnCalFieldBo> schemeCalFields = CalFieldHelper.assembleCalFields(
            calcFieldService.loadSchemeCalFieldBySchemeId(warnScheme.getPkValue()), calFields, true);
        for (WarnCalFieldBo schemeCalField : schemeCalFields) {
            // Set.add returns false when the number is already present, which both tests for a
            // duplicate and records the number in one step.
            if (fieldNumbers.add(schemeCalField.getFieldNumber())) {
                calFields.add(schemeCalField);
            }
        }
        return calFields;
    }

    /**
     * 消息模板：方案的 msgconfentry 分录（channel, msgtitle, msgmain, msgconclusion, msgtabletitle），
     * 表格配置（msgtableentry）按渠道分组
     */
    private List<MessageContentConfigBo> loadMsgContentConfig(DynamicObject warnScheme) {
        // A linked map keeps channels in the order they first appear. Example: rows email-A,
        // sms-B, email-C become {email: [A, C], sms: [B]}, with row order kept inside each
        // channel.
        Map<String, List<DynamicObject>> tableConfigMap = Maps.newLinkedHashMapWithExpectedSize(4);
        for (DynamicObject tableRow : WarnSchemeService.getSchemeMsgTableDyList(warnScheme.getPkValue())) {
            tableConfigMap.computeIfAbsent(tableRow.getString("channel"), key -> Lists.newArrayList()).add(tableRow);
        }
        return MessageBuilderHelper.getInstance().buildMsgConf(tableConfigMap,
            warnScheme.getDynamicObjectCollection("msgconfentry").toArray(new DynamicObject[0]));
    }
}
