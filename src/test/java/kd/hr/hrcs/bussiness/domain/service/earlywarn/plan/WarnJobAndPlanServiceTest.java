/*
 * Checks that scheduling an early-warning scheme creates one scheduler job and one or more cron
 * plans, and that firing the job writes a log row. Before each test, setUp reloads the store from
 * DATA and empties the in-memory scheduler. Each test then calls schedule(), which loads scheme 1,
 * overrides some fields and passes it to WarnJobAndPlanService.createJobAndPlan. The assertions
 * read the jobid and planid the service writes onto the scheme, and the jobs and plans the
 * scheduler helper recorded. Cases cover day, week, month and year periods, time-zone shifts,
 * rescheduling, and how a failure is reported.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.store.Store;

class WarnJobAndPlanServiceTest {

    // system zone Asia/Shanghai (+8); UTC moves a late hour to the next day, Asia/Tokyo (+9) an early hour back
    private static final String DATA = """
        { "settings": {"currentUserId": "1001", "sysTimezone": "1"},
          "data": {
            "inte_timezone": [ {"id": 1, "number": "Asia/Shanghai"}, {"id": 2, "number": "UTC"}, {"id": 3, "number": "Asia/Tokyo"} ],
            "hrcs_warnscene": [ {"id": 10, "number": "SC"} ],
            "hrcs_warnscheme": [ {"id": 1, "number": "S1", "name": "Scheme", "warnscene": 10, "repeatperiod": "day",
              "monitortime": "9", "weekday": ",2,", "startdate": "2024-01-01", "enddate": "2024-12-31", "timezone": 1} ] } }
        """;

    @BeforeEach
    void setUp() {
        // Both the store and the scheduler are reset so that job and plan counts never include
        // leftovers from an earlier test.
        Store.get().reset();
        Store.get().loadJson(DATA);
        ScheduleServiceHelper.clear();
    }

    /** Loads the scheme, applies the given values (key, value, ...) and schedules it; returns the scheme. */
    private static DynamicObject schedule(Object... values) {
        DynamicObject scheme = Store.get().load("hrcs_warnscheme", 1L);
        // Values are read as key/value pairs, so an odd count would index past the end. Overrides
        // stay in memory and are saved only if the caller saves the scheme.
        for (int i = 0; i < values.length; i += 2) {
            scheme.set((String) values[i], values[i + 1]);
        }
        WarnJobAndPlanService.getInstance().createJobAndPlan(scheme);
        return scheme;
    }

    private static List<String> crons() {
        // Crons come back in the order the helper returns its plans, so list comparisons also
        // check plan order.
        return ScheduleServiceHelper.getPlans().stream().map(PlanInfo::getCronExpression).collect(Collectors.toList());
    }

    @Test
    void dailySchemeFiredRunsTheTaskWithItsIds() {
        DynamicObject scheme = schedule();

        // The service writes the new job id back onto the scheme, which is how the test finds the
        // job.
        JobInfo job = ScheduleServiceHelper.getJob(scheme.getString("jobid"));
        assertEquals("hr_ew_job_S1", job.getNumber());
        assertEquals(EarlyWarningTask.class.getName(), job.getTaskClassname());
        assertEquals(1001L, job.getRunByUserId());
        // The scheme id is passed as a string and the scene id as a Long, so map equality fails if
        // either type changes.
        assertEquals(Map.of("warnSchemeId", "1", "warnSceneId", 10L), job.getParams());

        List<PlanInfo> plans = ScheduleServiceHelper.getPlans();
        assertEquals(1, plans.size());
        PlanInfo plan = plans.get(0);
        assertEquals(scheme.getString("planid"), plan.getId());
        assertEquals(job.getId(), plan.getJobId());
        assertEquals("hr_ew_plan_S1", plan.getNumber());
        assertEquals(RepeatModeEnum.ByDays, plan.getRepeatMode());
        assertEquals("0 0 9 * * ?", plan.getCronExpression());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The start date becomes midnight and the end date 23:59:59 of the same day, so the whole
        // end day is covered.
        assertEquals("2024-01-01 00:00:00", f.format(plan.getStartTime().getTime()));
        assertEquals("2024-12-31 23:59:59", f.format(plan.getEndTime().getTime()));
        // Fields that do not belong to the chosen period are nulled; for a daily scheme that
        // includes weekday.
        assertNull(scheme.get("weekday"));

        // The log query runs right after fireJob and expects the task's row to exist already.
        ScheduleServiceHelper.fireJob(job.getId());
        List<DynamicObject> logs = Store.get().query("hrcs_earlywarn_log", new QFilter("warnschemeid", "=", "1"));
        assertEquals(1, logs.size());
        assertEquals("10", logs.get(0).getString("warnsceneid"));
        assertEquals("Task", logs.get(0).getString("exectype"));
    }

    @Test
    void weekStripsTheDelimitersOfTheDays() {
        // monthday is supplied only to check that a weekly scheme clears it.
        DynamicObject scheme = schedule("repeatperiod", "week", "weekday", ",2,4,", "monthday", "5");
        // ",2,4," loses its delimiters and becomes "2,4" in the day-of-week field, with "?" in
        // day-of-month.
        assertEquals(List.of("0 0 9 ? * 2,4"), crons());
        assertEquals(RepeatModeEnum.ByWeeks, ScheduleServiceHelper.getPlans().get(0).getRepeatMode());
        assertNull(scheme.get("monthday"));
    }

    @Test
    void monthPutsLastDayInAPlanOfItsOwn() {
        DynamicObject scheme = schedule("repeatperiod", "month", "monthday", "1,L,15");
        List<PlanInfo> plans = ScheduleServiceHelper.getPlans();
        // For "1,L,15", L gets its own plan, which comes first and has the unsuffixed number; days
        // 1 and 15 go into a second plan with suffix "_1". planid joins both ids, each followed by
        // a comma.
        assertEquals(List.of("0 0 9 L * ?", "0 0 9 1,15 * ?"), crons());
        assertEquals(List.of("hr_ew_plan_S1", "hr_ew_plan_S1_1"),
            plans.stream().map(PlanInfo::getNumber).collect(Collectors.toList()));
        assertEquals("1,15", plans.get(1).getDaysExp());
        assertEquals(plans.get(0).getId() + "," + plans.get(1).getId() + ",", scheme.getString("planid"));
        assertNull(scheme.get("weekday"));

        ScheduleServiceHelper.clear();
        // Without L, all the days fit in one plan.
        schedule("repeatperiod", "month", "monthday", "3,20");
        assertEquals(List.of("0 0 9 3,20 * ?"), crons());

        ScheduleServiceHelper.clear();
        // With no month days, the job is still created but no plans are, and planid is an empty
        // string rather than null.
        scheme = schedule("repeatperiod", "month", "monthday", null);
        assertEquals(1, ScheduleServiceHelper.getJobs().size());
        assertEquals(List.of(), crons());
        assertEquals("", scheme.getString("planid"));
    }

    @Test
    void yearTakesMonthAndDayElseFirstOfJanuary() {
        // "3-15" gives month 3, day 15, which becomes "15 3" in the cron's day and month fields.
        schedule("repeatperiod", "year", "yearday", "3-15");
        assertEquals(List.of("0 0 9 15 3 ?"), crons());
        // An out-of-range month, a non-numeric day, a missing dash and null all fall back to the
        // first of January.
        for (String bad : new String[] {"13-1", "3-x", "315", null}) {
            ScheduleServiceHelper.clear();
            schedule("repeatperiod", "year", "yearday", bad);
            assertEquals(List.of("0 0 9 1 1 ?"), crons(), String.valueOf(bad));
        }
    }

    @Test
    void zoneAheadOfSchemeMovesHourAndDaysForward() {
        // 20:00 UTC is 04:00 next day in Shanghai
        schedule("timezone", 2L, "monitortime", "20", "repeatperiod", "week", "weekday", ",7,");
        // Moving to the next day wraps weekday 7 around to 1.
        assertEquals(List.of("0 0 4 ? * 1"), crons());
        ScheduleServiceHelper.clear();
        schedule("timezone", 2L, "monitortime", "20", "repeatperiod", "month", "monthday", "31");
        // Day 31 moves forward to day 1 rather than 32.
        assertEquals(List.of("0 0 4 1 * ?"), crons());
        ScheduleServiceHelper.clear();
        schedule("timezone", 2L, "monitortime", "20", "repeatperiod", "year", "yearday", "12-31");
        // The last day of the year moves forward to the first of January.
        assertEquals(List.of("0 0 4 1 1 ?"), crons());
    }

    @Test
    void zoneBehindSchemeMovesHourAndDaysBack() {
        // 00:00 in Tokyo is 23:00 the day before in Shanghai
        schedule("timezone", 3L, "monitortime", "0", "repeatperiod", "month", "monthday", "1,L");
        // Hour 0 in Tokyo becomes hour 23 in Shanghai, and the days "1,L" come out as an L plan
        // plus a plan on day 31.
        assertEquals(List.of("0 0 23 L * ?", "0 0 23 31 * ?"), crons());
    }

    @Test
    void reschedulingRemovesTheOldJobAndPlans() {
        DynamicObject scheme = schedule("repeatperiod", "month", "monthday", "5,L");
        // schedule() reloads the scheme from the store, so the first job and plan ids must be
        // saved for the second call to find and remove them.
        Store.get().save(scheme);
        String oldJob = scheme.getString("jobid");
        assertEquals(2, ScheduleServiceHelper.getPlans().size());

        DynamicObject again = schedule("repeatperiod", "day");
        // Only the new job remains, and its single plan points to it.
        assertEquals(1, ScheduleServiceHelper.getJobs().size());
        assertNull(ScheduleServiceHelper.getJob(oldJob));
        assertEquals(List.of("0 0 9 * * ?"), crons());
        assertEquals(again.getString("jobid"), ScheduleServiceHelper.getPlans().get(0).getJobId());
    }

    @Test
    void failureComesBackAsBizExceptionWithItsMessage() {
        // A non-numeric monitortime makes scheduling fail, and the failure reaches the caller as a
        // KDBizException whose message includes the bad value.
        KDBizException e = assertThrows(KDBizException.class, () -> schedule("monitortime", "nine"));
        assertTrue(e.getMessage().contains("nine"), e.getMessage());
    }
}
