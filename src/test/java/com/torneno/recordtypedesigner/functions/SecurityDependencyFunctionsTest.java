/*
 * Tests getSecurityDependencyUuidsByType on row-level security rules built as a CDT list, each
 * rule holding a fresh uuid and an expression. WriteSecurityConstantsToAdsTest also uses rules(),
 * and evalWithRules binds the list as ri!rules. The main test checks that dependencies are grouped
 * by type and can be narrowed by a list of types. The other test checks that an empty record type
 * uuid gives null.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.RecordRowLevelSecurityRuleConstants;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SecurityDependencyFunctionsTest {

  static Value<?> rules(String... expressions) {
    // Each expression becomes one rule map with its own random uuid.
    return RecordTypeDtos.cdt(RecordRowLevelSecurityRuleConstants.QNAME,
        Arrays.stream(expressions).map(e -> Map.of("uuid", uuid(), "expression", e)).toList());
  }

  private static Value<?> evalWithRules(String expression, Value<?> rules) throws Exception {
    return RecordTypeDtos.eval(expression, Map.of("rules", rules));
  }

  @Test
  void dependenciesOfTheRulesAreListedByType() throws Exception {
    String rt = uuid();
    // One reference is a direct field of rt and the other is a field reached through a
    // relationship of rt. Both are reported under RECORD_FIELD.
    String field = "recordType!{" + rt + "}.fields.{" + uuid() + "}";
    String related = "recordType!{" + rt + "}.relationships.{" + uuid() + "}.fields.{" + uuid() + "}";
    Value<?> rules = rules(
        "a!queryFilter(field: " + field + ", operator: \"=\", value: cons!REGION)",
        "if(a!isUserMemberOfGroup(loggedInUser(), togroup(12)), rule!managerFilter(" + related + "), "
            + "a!queryFilter(field: " + field + ", operator: \"in\", value: {cons!REGION, cons!OWNERS, touser(\"jdoe\")}))");

    ImmutableDictionary filtered = (ImmutableDictionary) evalWithRules(
        "getSecurityDependencyUuidsByType(rlsConfig: ri!rules, recordTypeUuid: \"" + rt + "\", typeFilter: {\"CONSTANT\", \"RECORD_FIELD\"})",
        rules).getValue();
    // With the type filter, only the two requested types appear. REGION is listed once although
    // both rules use it, followed by OWNERS from the second rule.
    assertEquals(2, filtered.getKeys().length);
    assertArrayEquals(new String[] {"REGION", "OWNERS"}, (String[]) filtered.getAtKey("CONSTANT"));
    assertArrayEquals(new String[] {field, related}, (String[]) filtered.getAtKey("RECORD_FIELD"));

    ImmutableDictionary all = (ImmutableDictionary) evalWithRules(
        "getSecurityDependencyUuidsByType(ri!rules, \"" + rt + "\")", rules).getValue();
    // Without a filter, five types appear: CONSTANT and RECORD_FIELD plus RULE, GROUP and USER,
    // which come only from the second rule. The group id 12 is reported as the string "12".
    assertEquals(5, all.getKeys().length);
    assertArrayEquals(new String[] {"managerFilter"}, (String[]) all.getAtKey("RULE"));
    assertArrayEquals(new String[] {"12"}, (String[]) all.getAtKey("GROUP"));
    assertArrayEquals(new String[] {"jdoe"}, (String[]) all.getAtKey("USER"));
  }

  @Test
  void anEmptyRecordTypeUuidGivesNull() throws Exception {
    Value<?> result = evalWithRules("getSecurityDependencyUuidsByType(ri!rules, \"\")", rules("cons!REGION"));
    assertTrue(result.isNull());
  }
}
