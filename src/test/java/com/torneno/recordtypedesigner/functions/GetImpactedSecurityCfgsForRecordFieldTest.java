/*
 * Stores record types whose single active security rule filters on a field, either directly or
 * through a relationship. It checks which types the impacted-security lookup returns for a field
 * uuid, and that the base type can be left out with excludeBaseRecordTypeUuid. Omitting the field
 * uuid must throw FunctionException.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GetImpactedSecurityCfgsForRecordFieldTest {

  /**
   * The rule is a queryFilter on recordType!{uuid} followed by the given path. For example,
   * ".fields.{f}" reads the field directly, and ".relationships.{r}.fields.{f}" reads it through
   * relationship r.
   */
  private static void store(String uuid, String fieldReference, List<Map<String, Object>> relationships) {
    String rule = "a!queryFilter(field: recordType!{" + uuid + "}" + fieldReference + ", operator: \"=\", value: 1)";
    RecordTypeDtos.store(Map.of("uuid", uuid, "name", "Type " + uuid, "recordRelationshipCfgs", relationships,
        "recordLevelSecurityCfgs", List.of(Map.of("uuid", uuid(), "expression", rule, "isActive", true))));
  }

  /**
   * The payload is a String array. Making it a set lets the assertions ignore order, but Set.of
   * throws if a uuid is returned twice.
   */
  private static Set<String> impacted(String expression) throws Exception {
    return Set.of((String[]) HostContext.eval(expression).getValue());
  }

  @Test
  void recordTypesWhoseRulesReadTheFieldAreImpacted() throws Exception {
    String customer = uuid();
    String order = uuid();
    String toCustomer = uuid();
    String field = uuid();
    // customer's rule reads the field directly.
    store(customer, ".fields.{" + field + "}", List.of());
    // order's rule reaches the same field through toCustomer, whose target is customer.
    store(order, ".relationships.{" + toCustomer + "}.fields.{" + field + "}",
        List.of(Map.of("uuid", toCustomer, "targetRecordTypeUuid", customer)));
    // A third type reads a different random field, so it must not show up in either result.
    store(uuid(), ".fields.{" + uuid() + "}", List.of());

    assertEquals(Set.of(customer, order), impacted(
        "getImpactedSecurityCfgsForRecordField(customFieldUuid: \"" + field + "\", recordTypeUuid: \"" + customer + "\")"));
    // With excludeBaseRecordTypeUuid true, the type passed as recordTypeUuid is dropped and only
    // order remains.
    assertEquals(Set.of(order), impacted("getImpactedSecurityCfgsForRecordField(customFieldUuid: \"" + field + "\", recordTypeUuid: \""
        + customer + "\", excludeBaseRecordTypeUuid: true)"));
  }

  @Test
  void theFieldUuidIsRequired() {
    assertThrows(FunctionException.class, () -> HostContext.eval("getImpactedSecurityCfgsForRecordField(recordTypeUuid: \"" + uuid() + "\")"));
  }
}
