/*
 * Checks that getReferCommonConditionToSchemeName maps each condition key of the schemes in a
 * scene to the names of the schemes that give that key a value. The fixture holds basecondition
 * JSON as a string inside the store JSON. It gives scene 10 one scheme with a blank value, one
 * with two keys and one with no conditions, while scene 11 holds a scheme that must not be
 * counted.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.store.Store;

class WarnCommonConditionUtilsTest {

    @BeforeEach
    void load() {
        Store.get().reset();
        // Quotes are escaped twice because each basecondition is a JSON document stored as a
        // string value.
        Store.get().loadJson("""
            {"data": {
              "hrcs_warnscene": [{"id": 10}, {"id": 11}],
              "hrcs_warnscheme": [
                {"id": 1, "name": "S1", "warnscene": 10, "basecondition":
                  "{\\"baseConditionBos\\":[{\\"ruleValueUnique\\":\\"emp.level\\",\\"operator\\":\\"=\\",\\"selectValue\\":\\"3\\"},{\\"ruleValueUnique\\":\\"emp.dept\\",\\"operator\\":\\"=\\",\\"selectValue\\":\\"\\"}]}"},
                {"id": 2, "name": "S2", "warnscene": 10, "basecondition":
                  "{\\"baseConditionBos\\":[{\\"ruleValueUnique\\":\\"emp.level\\",\\"operator\\":\\"in\\",\\"selectValue\\":\\"1,2\\"},{\\"ruleValueUnique\\":\\"emp.age\\",\\"operator\\":\\">\\",\\"selectValue\\":\\"30\\"}]}"},
                {"id": 3, "name": "S3", "warnscene": 10},
                {"id": 4, "name": "S4", "warnscene": 11, "basecondition":
                  "{\\"baseConditionBos\\":[{\\"ruleValueUnique\\":\\"emp.level\\",\\"operator\\":\\"=\\",\\"selectValue\\":\\"9\\"}]}"}
              ]}}
            """);
    }

    @Test
    void mapsEachSelectedConditionKeyToTheSchemesOfTheScene() {
        // Scheme names are listed in scheme order for each key.
        Map<String, List<String>> refs = WarnCommonConditionUtils.getReferCommonConditionToSchemeName(10L);

        // emp.dept has no select value; S3 has no condition; S4 belongs to another scene
        assertEquals(Map.of("emp.level", List.of("S1", "S2"), "emp.age", List.of("S2")), refs);
    }

    @Test
    void emptyForNullSceneAndMalformedConditionSkipped() {
        // A null scene id gives an empty map rather than an error.
        assertTrue(WarnCommonConditionUtils.getReferCommonConditionToSchemeName(null).isEmpty());

        // S5 is added to scene 10 with text that is not valid JSON.
        Store.get().loadJson("""
            {"data": {"hrcs_warnscheme": [{"id": 5, "name": "S5", "warnscene": 10, "basecondition": "{not json"}]}}
            """);
        // The malformed scheme is skipped without an exception, and the other schemes are still
        // listed for emp.level.
        assertEquals(List.of("S1", "S2"), WarnCommonConditionUtils.getReferCommonConditionToSchemeName(10L).get("emp.level"));
    }
}
