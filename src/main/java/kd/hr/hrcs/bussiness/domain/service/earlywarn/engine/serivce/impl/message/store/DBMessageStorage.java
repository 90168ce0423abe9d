/*
 * Persists the alert messages built for one early-warning run and points each message's links at
 * its saved record. storeMessage turns each HRMessageInfo in the context into a header object plus
 * row-data objects through toStoreApiObj. It uses ids generated up front for hrcs_warnmsgpersist,
 * so links and row back-references are set before anything is saved. Headers and rows are then
 * saved inside one new transaction. On any exception that transaction is marked for rollback and
 * the failure is written to the logger and the engine log instead of being rethrown.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.store;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageStorage;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgDataPersistBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgDataReceiverBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgDataRowBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist.MsgFinalPersistObj;
import kd.hr.hrcs.common.constants.msgpersist.MsgPersistConstants;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * <p>拼接后发送消息，存了一部分结果数据。总入口类
 */
public class DBMessageStorage implements IMessageStorage<DynamicObject, DynamicObject>, MsgPersistConstants {

    private static final Log LOGGER = LogFactory.getLog(DBMessageStorage.class);

    /**
     * Localized action tag under which a persistence failure is recorded in the engine log.
     */
    private final String ACTION_TAG_MESSAGE = ResManager.loadKDString("处理消息动作", "DBMessageStorage_0",
            "hrmp-hrcs-warn-business", new Object[]{});

    /**
     *
     * 消息的结果数据存储DB Helper
     *
     */
    private final HRBaseServiceHelper msgDbHelper = new HRBaseServiceHelper("hrcs_warnmsgpersist");
    /**
     * Helper for the row-data entity; each row points back to its header through the msgpersist
     * field.
     */
    private final HRBaseServiceHelper msgRowDataDbHelper = new HRBaseServiceHelper("hrcs_warnmsgrowdata");

    private DBMessageStorage(){
    }

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private volatile static DBMessageStorage service = null;

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static DBMessageStorage getInstance(){
        if (service == null){
            synchronized (DBMessageStorage.class){
                if (service == null){
                    service = new DBMessageStorage();
                }
            }
        }
        return service;
    }

    @Override
    public void storeMessage(EarlyWarnContext context, EngineLog log) {
        List<HRMessageInfo> hrMessageInfos = context.getHrMessageInfoList();
        // With a null or empty list nothing is saved, no transaction is opened and no message URLs
        // are set.
        if (hrMessageInfos == null || hrMessageInfos.isEmpty()){
            return;
        }

        // Opens a new transaction just for these saves, which the finally block closes on every
        // path.
        TXHandle txHandle = TX.requiresNew();
        try{
            DynamicObject[] dynamicObjects = new DynamicObject[hrMessageInfos.size()];
            // One id per message, in the same order as hrMessageInfos, so index i ties the header,
            // its rows and its URLs to the same record; for example, 3 messages give 3 ids used at
            // indexes 0, 1 and 2.
            long[] msgIds = ORM.create().genLongIds("hrcs_warnmsgpersist", hrMessageInfos.size());
            List<DynamicObject> rowDataList = Lists.newLinkedList();
            for (int index = 0; index < hrMessageInfos.size(); index++){
                HRMessageInfo hrMessageInfo = hrMessageInfos.get(index);

                MsgDataPersistBo msgDataPersistBo = MsgDataPersistBo.buildPersistBo(context, hrMessageInfos.get(index));
                MsgFinalPersistObj<DynamicObject, DynamicObject> finalPersistObj =  toStoreApiObj(msgIds[index],msgDataPersistBo);
                dynamicObjects[index] = finalPersistObj.getMsgHeadObj();
                rowDataList.addAll(finalPersistObj.getMsgRowDataObj());

                // The desktop and mobile links embed the pre-generated id, which is why they can
                // be set on the message before the save runs.
                String domainContextUrl = UrlService.getDomainContextUrl() + "/index.html?formId=hrcs_warnmsgpersist&operationStatus=view&pkId=" + msgIds[index];
                String domainMobContextUrl = UrlService.getDomainContextUrl() + "/mobile.html?form=hrcs_warnmsgpersist_mob&pkId=" + msgIds[index];
                hrMessageInfo.setContentUrl(domainContextUrl);
                hrMessageInfo.setMobContentUrl(domainMobContextUrl);
            }
            // All headers are saved in one batch, then all rows in a second batch, which is
            // skipped when no message had row data.
            msgDbHelper.save(dynamicObjects);
            if (!rowDataList.isEmpty()){
                msgRowDataDbHelper.save(rowDataList.toArray(new DynamicObject[]{}));
            }
        }catch (Exception exception){
            // Rollback discards both batches; because the exception is swallowed, the caller goes
            // on and only the two logs show the failure.
            txHandle.markRollback();
            String error = ExceptionUtils.getStackTrace(exception);
            LOGGER.error("storeMessage_save_msg_dy_error_{}_error_is_{}", log.getEarlyWarnLogId(), error);
            log.logRecord(ACTION_TAG_MESSAGE, MessageFormat.format(ResManager.loadKDString("持久化消息失败，错误信息：{0}",
                    "DBMessageStorage_1", "hrmp-hrcs-warn-business", new Object[]{}), error));
        }finally {
            txHandle.close();
        }
    }

    /**
     * Builds one header DynamicObject and its row-data objects in memory without saving anything.
     * The head field list is stored on the header as a JSON string.
     */
    @Override
    public MsgFinalPersistObj<DynamicObject, DynamicObject> toStoreApiObj(Object msgId, MsgDataPersistBo msgDataPersistBo) {
        MsgFinalPersistObj<DynamicObject, DynamicObject> storeObj = new MsgFinalPersistObj<>();
        DynamicObject newDy = msgDbHelper.generateEmptyDynamicObject();
        newDy.set("id", msgId);
        newDy.set("logid", msgDataPersistBo.getLogId());
        newDy.set("warnscheme", msgDataPersistBo.getWarnSchemeId());
        newDy.set("datahead", JSONObject.toJSONString(msgDataPersistBo.getMsgDataHeadFieldBos()));
        newDy.set("msgtitle", msgDataPersistBo.getMsgTitle());
        newDy.set("msgmain", msgDataPersistBo.getMsgMain());
        newDy.set("msgend", msgDataPersistBo.getMsgEnd());

        // The header's type is needed to look up the receiverentry entry type further down.
        MainEntityType mainEntityType = (MainEntityType) newDy.getDynamicObjectType();

        List<MsgDataRowBo> msgDataRowBos = msgDataPersistBo.getMsgDataRowBos();
        // Each row becomes its own object holding the whole MsgDataRowBo as JSON, linked to the
        // header by msgId in msgpersist.
        if (msgDataRowBos != null && !msgDataRowBos.isEmpty()){

            List<DynamicObject> rowDataList = Lists.newArrayListWithExpectedSize(msgDataRowBos.size());
            for (MsgDataRowBo msgDataRowBo : msgDataRowBos) {
                DynamicObject rowDataDy = msgRowDataDbHelper.generateEmptyDynamicObject();
                rowDataDy.set("msgpersist", msgId);
                rowDataDy.set("rowdata", JSONObject.toJSONString(msgDataRowBo));
                rowDataList.add(rowDataDy);
            }
            storeObj.setMsgRowDataObj(rowDataList);
        }

        List<MsgDataReceiverBo> receiverBos = msgDataPersistBo.getReceiverBos();
        // Each receiver becomes one receiverentry line holding its id and name; with no receivers,
        // receiverentry is not set here.
        if (receiverBos != null && !receiverBos.isEmpty()){
            EntityType entityType = mainEntityType.getAllEntities().get("receiverentry");
            DynamicObjectCollection receiverEntry = new DynamicObjectCollection(entityType, newDy);
            for (MsgDataReceiverBo receiverBo : receiverBos) {
                DynamicObject receiverDy = receiverEntry.addNew();
                receiverDy.set("receiverid", receiverBo.getReceiverId());
                receiverDy.set("receivername", receiverBo.getReceiverName());
            }
            newDy.set("receiverentry", receiverEntry);
        }

        storeObj.setMsgHeadObj(newDy);
        return storeObj;
    }
}
