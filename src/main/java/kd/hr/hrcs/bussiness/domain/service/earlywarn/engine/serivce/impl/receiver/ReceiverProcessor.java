/*
 * Gathers all alert receivers for a warning scheme into the context. Explicit users, role users
 * and relation users are each parsed by their own processor. The role result becomes the context's
 * user role map, and the relation processor is handed the context itself. If none of the three
 * sources gives anything, a business exception stops the run. Otherwise the explicit users,
 * without duplicates and in first-seen order, become the receiver user ids.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.prerelation.ReceiverPreRelationProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.role.ReceiverRoleProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.user.ReceiverUserProcessor;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

import org.apache.commons.collections4.MapUtils;

/**
 * <p>接收人处理总入口类
 */
@ExcludeFromJacocoGeneratedReport
public class ReceiverProcessor {

    private ReceiverProcessor(){
    }

    private volatile static ReceiverProcessor service = null;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static ReceiverProcessor getInstance(){
        if (service == null){
            synchronized (ReceiverProcessor.class){
                if (service == null){
                    service = new ReceiverProcessor();
                }
            }
        }
        return service;
    }

    public void processReceiver(EarlyWarnContext context, EngineLog log){
        // A null context is ignored silently: no receiver ids are set and nothing is thrown.
        if (context == null){
            return;
        }

        DynamicObject dynamicObject = context.getWarnScheme();

        // 具体用户处理
        List<Long> userList = Lists.newArrayListWithExpectedSize(10);
        userList.addAll(ReceiverUserProcessor.getInstance().parseUsers(dynamicObject));
        // 用户角色处理
        context.setUserRoleMap(ReceiverRoleProcessor.getInstance().parseUsers(dynamicObject));
        // 其他分支
        ReceiverPreRelationProcessor.getInstance().parseUsers(context);

        // Throws only when all three sources are empty, so a scheme with only role or relation
        // receivers passes with an empty receiver id list.
        if (CollectionUtils.isEmpty(userList) && CollectionUtils.isEmpty(context.getUserRelationResult()) && MapUtils.isEmpty(context.getUserRoleMap())){
            throw new KDBizException(ResManager.loadKDString("接收人用户信息为空，请检查接收人配置信息是否正确。",
                    "ReceiverProcessor_0", "hrmp-hrcs-warn-business", new Object[]{}));
        }
        // distinct keeps the first occurrence of each id; for example, [7, 3, 7] becomes [7, 3].
        context.setReceiverUserIds(userList.stream().distinct().collect(Collectors.toList()));
    }
}
