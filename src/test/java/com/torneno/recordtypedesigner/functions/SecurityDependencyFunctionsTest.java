package com.torneno.recordtypedesigner.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.RecordRowLevelSecurityRuleConstants;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SecurityDependencyFunctionsTest {

  static Value<?> rules(String... expressions) {
    Type<Record> ruleType = Type.getType(RecordRowLevelSecurityRuleConstants.QNAME);
    return ruleType.listOf().valueOf(Arrays.stream(expressions)
        .map(e -> new Record(ruleType, new Object[] {UUID.randomUUID().toString(), e})).toArray(Record[]::new));
  }

  private static Value<?> evalWithRules(String expression, Value<?> rules) throws Exception {
    return RecordTypeDtos.eval(expression, Map.of("rules", rules));
  }

  @Test
  void dependenciesOfTheRulesAreListedByType() throws Exception {
    String rt = UUID.randomUUID().toString();
    String field = "recordType!{" + rt + "}.fields.{" + UUID.randomUUID() + "}";
    String related = "recordType!{" + rt + "}.relationships.{" + UUID.randomUUID() + "}.fields.{" + UUID.randomUUID() + "}";
    Value<?> rules = rules(
        "a!queryFilter(field: " + field + ", operator: \"=\", value: cons!REGION)",
        "if(a!isUserMemberOfGroup(loggedInUser(), togroup(12)), rule!managerFilter(" + related + "), "
            + "a!queryFilter(field: " + field + ", operator: \"in\", value: {cons!REGION, cons!OWNERS, touser(\"jdoe\")}))");

    ImmutableDictionary filtered = (ImmutableDictionary) evalWithRules(
        "getSecurityDependencyUuidsByType(rlsConfig: ri!rules, recordTypeUuid: \"" + rt + "\", typeFilter: {\"CONSTANT\", \"RECORD_FIELD\"})",
        rules).getValue();
    assertEquals(2, filtered.getKeys().length);
    assertArrayEquals(new String[] {"REGION", "OWNERS"}, (String[]) filtered.getAtKey("CONSTANT"));
    assertArrayEquals(new String[] {field, related}, (String[]) filtered.getAtKey("RECORD_FIELD"));

    ImmutableDictionary all = (ImmutableDictionary) evalWithRules(
        "getSecurityDependencyUuidsByType(ri!rules, \"" + rt + "\")", rules).getValue();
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
