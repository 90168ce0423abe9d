/*
 * Runs EarlyWarningTask.execute end to end on Store data. Scene 20 over template 10 reads test_emp
 * rows with an age >= 30 filter, and scheme 30 is written by each test with its receiver settings
 * and message templates. The tests then check the messages MessageCenterServiceHelper collected,
 * the message heads and row data stored in hrcs_warnmsgpersist and hrcs_warnmsgrowdata, and the
 * single hrcs_earlywarn_log entry. setUp resets the Store, loads the data, clears sent messages
 * and loads the scene with permrc off. Some tests load more rows with existing ids, such as scene
 * 20 or test_emp rows, to change the data before running.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.bos.store.Store;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MergeMsgHtmlContentBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MergeMsgPlainContentBuilder;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The scheduled warning run, as the scheduler starts it: EarlyWarningTask.execute(context, {warnSchemeId, warnSceneId}). */
class EarlyWarningTaskTest {

    /** Ann (41, Sales) and Bob (35, IT) pass the scene filter age >= 30, Dan (24) does not. Carl leads both, Dora heads Sales. */
    private static final String DATA = """
        {"settings": {"currentUserId": "101", "lang": "zh_CN", "sysTimezone": "1", "domainUrl": "http://h"},
         "schema": {"test_emp": {"fields": {"name": "string", "age": "int", "hold": "boolean", "shift": "int",
           "person": {"type": "ref", "ref": "hrpi_person"}, "dept": {"type": "ref", "ref": "hrpi_adminorg"},
           "employee": {"type": "ref", "ref": "hrpi_employee"}}}},
         "data": {
          "bos_entityobject": [{"id": "test_emp", "number": "test_emp", "name": "Employee"}],
          "bos_devportal_bizapp": [{"id": "app1", "number": "hrcs"}],
          "bos_user": [{"id": 101, "name": "Admin"}, {"id": 102, "name": "Helen", "timeformat": "HH'h'mm"}, {"id": 111, "name": "Ann"},
                       {"id": 112, "name": "Bob"}, {"id": 113, "name": "Carl"}, {"id": 114, "name": "Dora"}],
          "perm_role": [{"id": "R1", "number": "R1"}],
          "perm_userrole": [{"user": 111, "role": "R1"}, {"user": 112, "role": "R1"}],
          "hrpi_adminorg": [{"id": 301, "name": "Sales"}, {"id": 302, "name": "IT"}],
          "hrpi_person": [{"id": 201, "user": 111}, {"id": 202, "user": 112}, {"id": 203, "user": 113}, {"id": 204, "user": 114}],
          "hrpi_employee": [{"id": 501, "person": 201}, {"id": 502, "person": 201}],
          "hrpi_depemp": [{"person": 201, "org": 301, "isprimary": true, "superior": 203},
                          {"person": 202, "org": 302, "isprimary": true, "superior": 203}],
          "hrpi_orgcharge": [{"org": 301, "person": 204}],
          "test_emp": [{"id": 401, "name": "Ann", "age": 41, "hold": true, "shift": 34200, "person": 201, "dept": 301, "employee": 501},
                       {"id": 402, "name": "Bob", "age": 35, "person": 202, "dept": 302, "employee": 502},
                       {"id": 403, "name": "Dan", "age": 24, "dept": 301}],
          "hrcs_dimension": [{"id": 601, "name": "Org"}, {"id": 602, "name": "Company"}],
          "hbp_propdimension": [{"entitynumber": "test_emp", "property": "dept", "dimensionid": 601}],
          "hbp_datarule": [{"user": 101, "entitynumber": "test_emp", "property": "dept", "values": "301"},
                           {"user": 112, "entitynumber": "test_emp", "property": "dept", "values": "302"}],
          "hrcs_warnobjtpl": [{"id": 10}],
          "hrcs_warnscenejoinentity": [{"id": 11, "source": "warnobjtpl", "sourceid": 10, "entitynumber": "test_emp",
                                        "entityalias": "emp", "type": "main", "iscore": true}],
          "hrcs_warnscenequeryfield": [
           {"source": "warnobjtpl", "sourceid": 10, "entitynumber": "test_emp", "fieldalias": "emp.name",
            "fieldpath": "test_emp.name", "valuetype": "string", "controltype": "text"},
           {"source": "warnobjtpl", "sourceid": 10, "entitynumber": "test_emp", "fieldalias": "emp.age",
            "fieldpath": "test_emp.age", "valuetype": "integer", "controltype": "integer"},
           {"source": "warnobjtpl", "sourceid": 10, "entitynumber": "test_emp", "fieldalias": "emp.hold",
            "fieldpath": "test_emp.hold", "valuetype": "boolean", "controltype": "checkbox"},
           {"source": "warnobjtpl", "sourceid": 10, "entitynumber": "test_emp", "fieldalias": "emp.shift",
            "fieldpath": "test_emp.shift", "valuetype": "integer", "controltype": "time"},
           {"source": "warnobjtpl", "sourceid": 10, "entitynumber": "test_emp", "fieldalias": "emp.dept.id",
            "fieldpath": "test_emp.dept.id", "complextype": "basedata", "valuetype": "long", "controltype": "bigint"},
           {"source": "warnobjtpl", "sourceid": 10, "entitynumber": "test_emp", "fieldalias": "emp.dept.name",
            "fieldpath": "test_emp.dept.name", "complextype": "basedata", "valuetype": "localestring", "controltype": "text"},
           {"source": "warnscene", "sourceid": 20, "entitynumber": "test_emp", "fieldalias": "emp.person.id",
            "fieldpath": "test_emp.person.id", "complextype": "basedata", "valuetype": "long", "controltype": "bigint"},
           {"source": "warnscene", "sourceid": 20, "entitynumber": "test_emp", "fieldalias": "emp.employee.id",
            "fieldpath": "test_emp.employee.id", "complextype": "basedata", "valuetype": "long", "controltype": "bigint"}]
         }}""";

    /**
     * [total] in the title becomes the number of rows, giving "2 over 30" for Ann and Bob.
     * [#emp.name] is filled from the query field with that alias, and [receivername] and [sysdate]
     * are filled for each receiver. The table entries name query-field aliases in their data
     * lines.
     */
    private static final String TEMPLATE = """
        "msgconfentry": [{"channel": "email", "msgtitle": "[total] over 30",
          "msgmain": "Dear [receivername]: [#emp.name] on [sysdate]", "msgconclusion": "End"}],
        "msgtableentry": [{"channel": "email", "titleline": "Name", "dataline": "#emp.name", "seqrule": "2"},
                          {"channel": "email", "titleline": "Age", "dataline": "#emp.age", "seqrule": "1"},
                          {"channel": "email", "titleline": "Hold", "dataline": "#emp.hold", "seqrule": "1"},
                          {"channel": "email", "titleline": "Shift", "dataline": "#emp.shift", "seqrule": "1"}]""";

    @BeforeEach
    void setUp() {
        Store.get().reset();
        Store.get().loadJson(DATA);
        // Sent messages collect across runs, so they are cleared to keep each test's count its
        // own.
        MessageCenterServiceHelper.clear();
        loadScene(false);
    }

    private static void loadScene(boolean permrc) {
        Store.get().loadJson("""
            {"data": {"hrcs_warnscene": [{"id": 20, "warnobjtpl": 10, "permrc": %s, "warnfromentiy": "test_emp",
              "warnbizappid": "app1", "datafilter": "[{\\"field\\": \\"emp.age\\", \\"op\\": \\">=\\", \\"value\\": 30}]",
              "warnrcpermentryentity": [{"warnentityperm": 601, "fieldname": "dept", "fieldalias": "emp.dept.id"}]}]}}
            """.formatted(permrc));
    }

    /** Scheme 30 on scene 20 with the given receiver entries (and other fields), and TEMPLATE unless given. */
    private static void run(String schemeFields) {
        // A scheme that brings its own msgconfentry does not get TEMPLATE appended, so the test
        // building templates can replace them whole.
        String fields = schemeFields.contains("msgconfentry") ? schemeFields : schemeFields + "," + TEMPLATE;
        Store.get().loadJson("{\"data\": {\"hrcs_warnscheme\": [{\"id\": 30, \"number\": \"T\", \"localeid\": \"zh_CN\", "
            + "\"warnscene\": 20, " + fields + "}]}}");
        Map<String, Object> params = new HashMap<>();
        params.put("warnSchemeId", "30");
        // The scheme id is passed as a String and the scene id as a Long, and the task reads both.
        params.put("warnSceneId", 20L);
        new EarlyWarningTask().execute(RequestContext.get(), params);
    }

    private static List<Map<String, Object>> sent() {
        return MessageCenterServiceHelper.getSentMessages();
    }

    /** Receiver -> title of the one message each receiver got. */
    private static Map<Long, Object> titles() {
        // A receiver who got several messages, as when split by dimension, has their titles joined
        // with "|" under one key, and the TreeMap sorts by receiver id.
        return sent().stream().collect(Collectors.toMap(m -> receiver(m), m -> m.get("title"), (a, b) -> a + "|" + b, TreeMap::new));
    }

    private static Long receiver(Map<String, Object> message) {
        List<?> receivers = (List<?>) message.get("receiverUserIds");
        assertEquals(1, receivers.size(), "one receiver per message");
        return (Long) receivers.get(0);
    }

    private static String text(long receiver) {
        // All plain-text contents sent to one receiver are joined with "|", in the order they were
        // sent.
        return sent().stream().filter(m -> receiver(m) == receiver).map(m -> (String) m.get("plainTextContent"))
            .collect(Collectors.joining("|"));
    }

    private static DynamicObject onlyLog() {
        List<DynamicObject> logs = Store.get().query("hrcs_earlywarn_log");
        // Each run must write exactly one log row.
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    @Test
    void fixedReceiversGetTheirOwnMessagesStoredAndLogged() {
        run("\"rcfixentryentity\": [{\"rcfixuser\": 101, \"rcfixperm\": false}, {\"rcfixuser\": 102}]");

        // Dan is 24 and fails the filter, so each fixed receiver gets one message over two rows.
        assertEquals(Map.of(101L, "2 over 30", 102L, "2 over 30"), titles());
        for (long user : new long[] {101, 102}) {
            String text = text(user);
            // The names are joined with "、", and [sysdate] is rendered as a date beginning with
            // 20.
            assertTrue(text.contains("Dear " + (user == 101 ? "Admin" : "Helen") + ": Ann、Bob on 20"), text);
            assertTrue(text.contains("Ann") && text.contains("Bob") && !text.contains("Dan") && !text.contains("["), text);
            // Ann's shift of 34200 seconds is 9.5 hours. Admin has no time format and gets
            // 09:30:00, while Helen's HH'h'mm gives 09h30.
            assertTrue(text.contains(user == 101 ? "09:30:00" : "09h30"), text); // each receiver's own time format
        }
        Map<String, Object> first = sent().get(0);
        assertEquals("email", first.get("channel"));
        // The content field carries the same rows as the plain text, so it contains Bob too.
        assertTrue(((String) first.get("content")).contains("Bob"));

        List<DynamicObject> stored = Store.get().query("hrcs_warnmsgpersist");
        // One message head is stored for each receiver, linked to the run's log through logid.
        assertEquals(2, stored.size());
        for (DynamicObject head : stored) {
            assertEquals("2 over 30", head.getString("msgtitle"));
            assertEquals(String.valueOf(onlyLog().getPkValue()), head.getString("logid"));
            DynamicObject receiver = head.getDynamicObjectCollection("receiverentry").get(0);
            assertEquals("101".equals(receiver.getString("receiverid")) ? "Admin" : "Helen", receiver.getString("receivername"));
            List<String> rows = Store.get().query("hrcs_warnmsgrowdata").stream()
                .filter(row -> head.getPkValue().equals(row.get("msgpersist.id"))).map(row -> row.getString("rowdata")).toList();
            assertEquals(2, rows.size());
            // Only Ann's row has hold set, so only the first stored row contains true.
            assertTrue(rows.get(0).contains("true") && !rows.get(1).contains("true"), rows.toString());
            // Each message links to its stored head by ending its contentUrl with that head's
            // pkId.
            assertTrue(sent().stream().anyMatch(m -> ((String) m.get("contentUrl")).endsWith("pkId=" + head.getPkValue())));
        }
        DynamicObject log = onlyLog();
        assertEquals("Success", log.getString("execstatus"));
        // The run writes more than ten step entries into the log.
        assertTrue(log.getDynamicObjectCollection("entryentity").size() > 10);
    }

    @Test
    void roleMembersAreReceivers() {
        run("\"rcroleentryentity\": [{\"rcroleentry\": \"R1\", \"roleperm\": false}]");

        // Users 111 and 112 hold role R1, so each receives the message, unfiltered because
        // roleperm is false.
        assertEquals(Map.of(111L, "2 over 30", 112L, "2 over 30"), titles());
    }

    @Test
    void relationReceiversSeeTheRowsOfTheirRelation() {
        // Fay (Sales, no superior) shares Dora with Ann; Eve has no user and no assignment
        Store.get().loadJson("""
            {"data": {"bos_user": [{"id": 115, "name": "Fay"}], "hrpi_person": [{"id": 205, "user": 115}, {"id": 206}],
              "hrpi_depemp": [{"person": 205, "org": 301, "isprimary": true}],
              "test_emp": [{"id": 404, "name": "Fay", "age": 50, "person": 205, "dept": 301},
                           {"id": 405, "name": "Eve", "age": 60, "person": 206}]}}""");
        // Eve's row also passes the filter but has no user and no relation, so it reaches no
        // receiver.
        run("\"rcrelationentryentity\": [{\"rcrelationship\": \"self,leader,deptleader\", \"rcuser\": \"emp.person.id\"}]");

        // self: Ann, Bob and Fay their own row; leader: Carl Ann and Bob; department leader: Dora (Sales) Ann and Fay
        assertEquals(Map.of(111L, "1 over 30", 112L, "1 over 30", 113L, "2 over 30", 114L, "2 over 30", 115L, "1 over 30"),
            titles());
        assertTrue(text(111).contains("Ann") && !text(111).contains("Bob"));
        assertTrue(text(112).contains("Bob") && !text(112).contains("Ann"));
        assertTrue(text(114).contains("Ann") && text(114).contains("Fay") && !text(114).contains("Bob"));
        assertEquals("Success", onlyLog().getString("execstatus"));
    }

    @Test
    void leaderRelationOnAnEmployeeFieldReachesTheSuperior() {
        // The relation goes through each employee's person, so Bob's row (employee 502, which
        // belongs to person 201) also reaches Carl.
        run("\"rcrelationentryentity\": [{\"rcrelationship\": \"leader\", \"rcuser\": \"emp.employee.id\"}]");

        // employees 501 and 502 are both of person 201, whose superior is Carl
        assertEquals(Map.of(113L, "2 over 30"), titles());
    }

    @Test
    void dataRuleFiltersRowsUnlessTheReceiverIsAlsoMarkedUnfiltered() {
        // 101: data rule dept 301 -> Ann only; 112: filtered as fixed receiver, unfiltered through role R1 -> both rows
        run("\"rcfixentryentity\": [{\"rcfixuser\": 101, \"rcfixperm\": true}, {\"rcfixuser\": 112, \"rcfixperm\": true}],"
            + "\"rcroleentryentity\": [{\"rcroleentry\": \"R1\", \"roleperm\": false}]");

        assertEquals(Map.of(101L, "1 over 30", 111L, "2 over 30", 112L, "2 over 30"), titles());
        assertTrue(text(101).contains("Ann") && !text(101).contains("Bob"), text(101));
    }

    @Test
    void fieldValuesAreFilledAsTheyAreAndNoneIsTakenForARepeat() {
        // Rows 401 and 402 change to names that share the word Kai, and row 404 adds a name with
        // "$". A value containing "$" would be read as a group reference if it went through an
        // unquoted regex replacement.
        Store.get().loadJson("""
            {"data": {"test_emp": [{"id": 401, "name": "Jo Kai", "age": 41}, {"id": 402, "name": "Kai", "age": 35},
                                   {"id": 404, "name": "COST$5", "age": 50}]}}""");
        run("\"rcfixentryentity\": [{\"rcfixuser\": 101}]");

        // The expected order is COST$5, Jo Kai, Kai, which is not id order. Each name appears
        // exactly once, including Kai, which is contained in Jo Kai.
        assertTrue(text(101).contains("Dear Admin: COST$5、Jo Kai、Kai on"), text(101));
        assertFalse(text(101).contains("#"), text(101));
    }

    @Test
    void splitByDimensionGivesOneMessagePerValue() {
        // Splitting by department name gives Sales (Ann) and IT (Bob) a message each, both sent to
        // 101.
        run("\"rcfixentryentity\": [{\"rcfixuser\": 101}], \"splitmsg\": true, \"splitdimension\": \"emp.dept.name\"");

        assertEquals(2, sent().size());
        assertEquals(Map.of(101L, "1 over 30|1 over 30"), titles());
        assertTrue(text(101).matches(".*Dear Admin: Ann on .*\\|.*Dear Admin: Bob on .*"), text(101));
        assertTrue(sent().stream().allMatch(m -> "email".equals(m.get("channel"))));
    }

    @Test
    void eachTemplateGivesItsOwnMessage() {
        // the first template has no placeholder; the one after it is still built
        run("\"rcfixentryentity\": [{\"rcfixuser\": 101}], " + TEMPLATE.replace("\"msgconfentry\": [",
            "\"msgconfentry\": [{\"channel\": \"sms\", \"msgtitle\": \"SMS\", \"msgmain\": \"Check\"}, "));

        Map<Object, Object> byChannel = sent().stream().collect(Collectors.toMap(m -> m.get("channel"), m -> m.get("title")));
        assertEquals(Map.of("email", "2 over 30", "sms", "SMS"), byChannel);
        assertFalse(text(101).contains("["), text(101));
    }

    @Test
    void unmappedPermissionDimensionFailsTheRunAndSendsNothing() {
        // permrc is switched on, and test_emp is controlled on dimensions 601 and 602. The scene
        // maps only 601, which leaves 602 without a field.
        loadScene(true);
        Store.get().loadJson("""
            {"data": {"hrcs_entityctrl": [{"entitytype": "test_emp", "entryentity": [{"dimension": 601}, {"dimension": 602}]}]}}""");
        run("\"rcfixentryentity\": [{\"rcfixuser\": 101}]");

        DynamicObject log = onlyLog();
        assertEquals("Failure", log.getString("execstatus"));
        // The failure is written into a step's result, and the run sends and stores nothing.
        assertTrue(log.getDynamicObjectCollection("entryentity").stream()
            .anyMatch(step -> step.getString("result").contains("消息接收人控权设置中存在未配置的映射关系")));
        assertTrue(sent().isEmpty());
        assertTrue(Store.get().query("hrcs_warnmsgpersist").isEmpty());
    }

    @Test
    void contentBuildersGoOnPastAnOverLimitMessage() {
        HRMessageInfo big = new HRMessageInfo();
        HRMessageInfo small = new HRMessageInfo();
        // The first message is just over 520,000 characters long.
        big.setMsgMain("x".repeat(520_001));
        small.setMsgMain("Hi");
        new MergeMsgHtmlContentBuilder().buildContent(List.of(big, small));
        new MergeMsgPlainContentBuilder().buildContent(List.of(big, small));

        // Both builders still fill content for the message after the large one.
        assertTrue(small.getContent().contains("Hi") && small.getPlainTextContent().contains("Hi"));
    }

    @Test
    void missingIdsEndQuietlyWithoutLog() {
        // Without warnSceneId the task returns before it writes a log or sends anything.
        new EarlyWarningTask().execute(RequestContext.get(), Map.of("warnSchemeId", "30"));

        assertTrue(Store.get().query("hrcs_earlywarn_log").isEmpty());
        assertTrue(sent().isEmpty());
    }
}
