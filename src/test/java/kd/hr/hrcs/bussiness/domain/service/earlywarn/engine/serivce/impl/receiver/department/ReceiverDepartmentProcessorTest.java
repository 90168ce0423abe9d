/*
 * Tests that ReceiverDepartmentProcessor.parseUsers turns a receiver type listing team ids into
 * the ids of persons who belong to those teams now. Membership is read from hrpi_orgteamperson
 * rows and their start and end dates. A missing parameter, receiver type or context gives an empty
 * list.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver.department;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.store.Store;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.WarnReceiverParamBo;
import kd.hr.hrcs.common.model.earlywarn.WarnMessageReceiver;
import kd.hr.hrcs.common.model.earlywarn.WarnMessageReceiverType;

class ReceiverDepartmentProcessorTest {

    private final ReceiverDepartmentProcessor processor = ReceiverDepartmentProcessor.getInstance();
    /**
     * Only the third argument is set. parseUsers needs a context to be present at all, as the last
     * check shows.
     */
    private final EarlyWarnContext context = new EarlyWarnContext(null, null, 1L, List.of(), List.of());

    @BeforeEach
    void load() {
        Store.get().reset();
        // Row 11 has no end date. Row 12 ended in 2021, row 13 ends far ahead, row 14 starts far
        // ahead, and row 15 is for team 300 with no dates.
        Store.get().loadJson("""
            {"data": {
              "hrpi_adminorg": [{"id": 100}, {"id": 200}, {"id": 300}],
              "hrpi_person": [{"id": 1}, {"id": 2}, {"id": 3}, {"id": 4}, {"id": 5}],
              "hrpi_orgteamperson": [
                {"id": 11, "orgteam": 100, "person": 1, "startdate": "2020-01-01"},
                {"id": 12, "orgteam": 100, "person": 2, "startdate": "2020-01-01", "enddate": "2021-01-01"},
                {"id": 13, "orgteam": 200, "person": 3, "startdate": "2020-01-01", "enddate": "2999-01-01"},
                {"id": 14, "orgteam": 200, "person": 4, "startdate": "2999-01-01"},
                {"id": 15, "orgteam": 300, "person": 5}
              ]}}
            """);
    }

    private static WarnMessageReceiverType teams(String... ids) {
        // Each receiver's id is a team id given as a string.
        WarnMessageReceiverType type = new WarnMessageReceiverType();
        for (String id : ids) {
            WarnMessageReceiver receiver = new WarnMessageReceiver();
            receiver.setId(id);
            type.getReceivers().add(receiver);
        }
        return type;
    }

    @Test
    void givesThePersonsOfTheReceiverTeamsAsOfNow() {
        List<Long> persons = processor.parseUsers(new WarnReceiverParamBo(teams("100", "200"), context));

        // person 2 has left team 100, person 4 joins team 200 later, team 300 is not a receiver
        assertEquals(List.of(1L, 3L), persons);
    }

    @Test
    void emptyWhenParameterReceiverTypeOrContextIsMissing() {
        // Each missing input gives an empty list and raises no exception.
        assertEquals(List.of(), processor.parseUsers(null));
        assertEquals(List.of(), processor.parseUsers(new WarnReceiverParamBo(null, context)));
        assertEquals(List.of(), processor.parseUsers(new WarnReceiverParamBo(teams("100"), null)));
    }
}
