/*
 * Reads the fixed-user entries of a receiver configuration object and returns the id of each user
 * they reference, in entry order, through a lazily created shared instance. Duplicates are kept,
 * and a missing or empty entry collection gives an empty list.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.user;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
public class ReceiverUserProcessor {
    private ReceiverUserProcessor() {
    }
    /**
     * volatile lets double-checked locking hand other threads a fully constructed instance.
     */
    private static volatile ReceiverUserProcessor service = null;

    /**
     * 获取单例
     */
    public static ReceiverUserProcessor getInstance() {
        if (service == null) {
            synchronized (ReceiverUserProcessor.class) {
                if (service == null) {
                    service = new ReceiverUserProcessor();
                }
            }
        }
        return service;
    }

    public List<Long> parseUsers(DynamicObject dynamicObject) {
        DynamicObjectCollection rcFixEntryColl = dynamicObject.getDynamicObjectCollection("rcfixentryentity");
        if (null != rcFixEntryColl && !rcFixEntryColl.isEmpty()) {
            List<Long> userList = Lists.newArrayListWithExpectedSize(10);
            for (DynamicObject entryDy : rcFixEntryColl) {
                // Each entry must hold a non-null "rcfixuser" object, and its id is added as a
                // Long.
                userList.add(entryDy.getDynamicObject("rcfixuser").getLong("id"));
            }
            return userList;
        } else {
            // This empty list is immutable, unlike the list built above, so callers must not add
            // to the result.
            return Collections.emptyList();
        }
    }
}
