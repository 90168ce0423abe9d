/*
 * Reads the role entries of a receiver configuration object and resolves each role to the users
 * that PermissionServiceHelper returns for it, through a lazily created shared instance. The
 * result is keyed by role id as a string, and a missing or empty entry collection gives an empty
 * map.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.role;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
public class ReceiverRoleProcessor {
    private ReceiverRoleProcessor() {
    }
    /**
     * volatile is needed so double-checked locking publishes a fully built instance to other
     * threads.
     */
    private static volatile ReceiverRoleProcessor service = null;

    /**
     * 获取单例
     */
    public static ReceiverRoleProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverRoleProcessor.class) {
                if (service == null) {
                    service = new ReceiverRoleProcessor();
                }
            }
        }
        return service;
    }

    /**
     * Builds a fresh mutable map on each call and returns it whether or not any entries exist.
     */
    public Map<String,List<Long>> parseUsers(DynamicObject dynamicObject) {
        Map<String, List<Long>> userRoleMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection roleEntryColl = dynamicObject.getDynamicObjectCollection("rcroleentryentity");
        if (null != roleEntryColl && !roleEntryColl.isEmpty()) {
            for (DynamicObject entryDy : roleEntryColl) {
                // Each entry must hold a non-null "rcroleentry" object, and its id is read as a
                // string to match the permission lookup.
                String roleId = entryDy.getDynamicObject("rcroleentry").getString("id");
                List<Long> userList = PermissionServiceHelper.getUsersByRoleID(roleId);
                // A role listed twice is looked up again and overwrites its earlier entry with the
                // same key.
                userRoleMap.put(roleId,userList);
            }
            return userRoleMap;
        } else {
            return userRoleMap;
        }
    }
}
