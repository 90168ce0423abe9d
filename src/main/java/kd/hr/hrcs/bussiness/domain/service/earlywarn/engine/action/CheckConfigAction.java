/*
 * Checks, before a warning runs, that its scene's receiver permission settings map every
 * permission dimension the warned entity is controlled by. When the scene's "permrc" flag is off
 * it returns at once. Otherwise it loads the entity's control record from "hrcs_entityctrl" and
 * collects the dimension ids mapped in the scene's permission entries, rejecting any entry with no
 * dimension or no field name. It then requires each controlled dimension to be among them. Every
 * failure is written to the EngineLog and then thrown as a KDBizException, which stops the run.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

public class CheckConfigAction implements IEarlyWarnAction {

    /**
     * Loads the localized tag again on each call; every logRecord here passes it first so the
     * entries are grouped under this action.
     */
    @ExcludeFromJacocoGeneratedReport
    private String getActionTag() {
        return ResManager.loadKDString("配置校验动作", "CheckConfigAction_0",
            "hrmp-hrcs-warn-business", new Object[0]);
    }

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        checkReceiverPermDimConfig(context, log);
    }

    @ExcludeFromJacocoGeneratedReport
    private void checkReceiverPermDimConfig(EarlyWarnContext context, EngineLog log) {
        DynamicObject warnScene = context.getWarnScene();
        // When the flag is false nothing is logged or checked, so the warning runs with no mapping
        // checks.
        boolean isOpenRCPermCheck = warnScene.getBoolean("permrc");
        if (!isOpenRCPermCheck) {
            return;
        }
        log.logRecord(getActionTag(), ResManager.loadKDString("开启接收人权限维度配置校验。",
            "CheckConfigAction_1", "hrmp-hrcs-warn-business", new Object[0]));
        // The entity must exist because its id is the filter value of the control query below.
        DynamicObject warnFromEntity = warnScene.getDynamicObject("warnfromentiy");
        if (warnFromEntity == null) {
            String errorMsg = ResManager.loadKDString("执行失败，关联的预警场景中的消息接收人的处理预警业务功能为空。",
                "CheckConfigAction_2", "hrmp-hrcs-warn-business", new Object[0]);
            log.logRecord(getActionTag(), errorMsg);
            throw new KDBizException(errorMsg);
        }
        HRBaseServiceHelper entityCtrlHelper = new HRBaseServiceHelper("hrcs_entityctrl");
        // Matches the control record whose entity type number equals this entity's id as a string;
        // if no record or no entry rows are found, the method returns without error or end log.
        DynamicObject entityCtrlDyna = entityCtrlHelper.queryOne(
            "entryentity.dimension,entryentity.propkey",
            new QFilter[] {
                new QFilter("entitytype.number", "=", warnFromEntity.getString("id"))});
        if (Objects.isNull(entityCtrlDyna)) {
            return;
        }

        DynamicObjectCollection entryDynaColl =
            entityCtrlDyna.getDynamicObjectCollection("entryentity");
        if (entryDynaColl.isEmpty()) {
            return;
        }
        DynamicObjectCollection warnRCPermEntry =
            warnScene.getDynamicObjectCollection("warnrcpermentryentity");
        // Sized to the number of entries; duplicate dimensions collapse into one id.
        Set<Long> dimIdSet = Sets.newHashSetWithExpectedSize(warnRCPermEntry.size());
        // The first invalid entry throws, so later entries are never checked.
        for (DynamicObject warnRCPermEntryDy : warnRCPermEntry) {
            DynamicObject permDimDy = warnRCPermEntryDy.getDynamicObject("warnentityperm");
            if (permDimDy == null) {
                String errorMsg = ResManager.loadKDString(
                    "执行失败，关联预警场景中的消息接收人控权设置存在控权维度为空。", "CheckConfigAction_3",
                    "hrmp-hrcs-warn-business", new Object[0]);
                log.logRecord(getActionTag(), errorMsg);
                throw new KDBizException(errorMsg);
            }
            String fieldName = warnRCPermEntryDy.getString("fieldname");
            if (HRStringUtils.isEmpty(fieldName)) {
                String errorMsg = MessageFormat.format(
                    ResManager.loadKDString(
                        "执行失败，关联预警场景中的消息接收人控权设置的控权维度{0}映射的预警对象控权字段为空。",
                        "CheckConfigAction_4", "hrmp-hrcs-warn-business", new Object[0]),
                    permDimDy.getString("name"));
                log.logRecord(getActionTag(), errorMsg);
                throw new KDBizException(errorMsg);
            }
            // Example: entries mapping dimensions 10 and 20 yield {10, 20}.
            dimIdSet.add(permDimDy.getLong("id"));
        }

        // every controlled dimension of the entity must be mapped in the receiver permission entries
        for (DynamicObject entryDyna : entryDynaColl) {
            // With mapped ids {10, 20}, controlled dimensions 10 and 20 pass but 30 throws. Mapped
            // dimensions the entity does not control are allowed.
            long dimId = entryDyna.getLong("dimension.id");
            if (dimIdSet.contains(dimId)) {
                continue;
            }
            String errorMsg = ResManager.loadKDString("执行失败，关联预警场景中的消息接收人控权设置中存在未配置的映射关系。",
                "CheckConfigAction_5", "hrmp-hrcs-warn-business", new Object[0]);
            log.logRecord(getActionTag(), errorMsg);
            throw new KDBizException(errorMsg);
        }
        // Reached only when every controlled dimension is mapped.
        log.logRecord(getActionTag(), ResManager.loadKDString("结束接收人权限维度配置校验。",
            "CheckConfigAction_6", "hrmp-hrcs-warn-business", new Object[0]));
    }
}
