/*
 * Tests EarlyWarnLogHelper on an empty Store. A created log starts as Running, detail logs saved
 * in one batch are numbered in order, and endLog sets the final status. An unknown id gives no
 * log, and ending it raises nothing.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleStatus;

class EarlyWarnLogHelperTest {

    @BeforeEach
    void load() {
        Store.get().reset();
    }

    @Test
    void logRunsFromRunningThroughNumberedStepsToItsEndStatus() {
        long id = EarlyWarnLogHelper.createLog("30", "20", WarnScheduleOperationType.Task);
        assertTrue(EarlyWarnLogHelper.existLog(id));
        // A new log's execstatus is Running, and it can be read back through findById with that
        // one field named.
        assertEquals("Running", EarlyWarnLogHelper.findById(id, "execstatus").getString("execstatus"));

        // Two blank detail logs are saved together, and their seq values follow the order of the
        // list.
        EarlyWarnLogHelper.batchSaveDetailLogs(List.of(EarlyWarnLogHelper.createBlankDetailLog(id, "a", null),
            EarlyWarnLogHelper.createBlankDetailLog(id, "b", null)));
        EarlyWarnLogHelper.endLog(id, WarnScheduleStatus.Success);

        // A null field list loads the whole log, including its entryentity rows.
        DynamicObject log = EarlyWarnLogHelper.findById(id, null);
        assertEquals("Success", log.getString("execstatus"));
        assertEquals(List.of(1, 2), log.getDynamicObjectCollection("entryentity").stream()
            .map(step -> step.getInt("seq")).collect(Collectors.toList()));
    }

    @Test
    void unknownIdHasNoLogAndEndsQuietly() {
        assertFalse(EarlyWarnLogHelper.existLog(1L));
        assertNull(EarlyWarnLogHelper.findById(1L, null));
        // The test passes only if endLog returns without throwing for an id that has no log.
        EarlyWarnLogHelper.endLog(1L, WarnScheduleStatus.Success);
    }
}
