/*
 * Tests searchRecordFields over an Order type whose customer and items relationships point to
 * stored Customer and Item types. Fields and types are built by RecordTypeDtos helpers, and the
 * order DTO is bound as ri!order. Each search returns a record whose data joins the matching
 * labels with "; ". Its identifiers list the relationship path, field uuid and record type uuid
 * for each match, in the same order.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.recordType;
import static com.torneno.recordtypedesigner.RecordTypeDtos.relationship;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.data.Record;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SearchRecordFieldsTest {

  @Test
  void termsMatchAFieldARelationshipAPathAndNothing() throws Exception {
    Map<String, Object> orderId = field("id", INTEGER, true), customerId = field("customerId", INTEGER, false);
    Map<String, Object> total = field("total", INTEGER, false), secret = field("secretNote", TEXT, false);
    // Limiting visibility to another user hides this field, so searching "secret" finds nothing.
    secret.put("visibleToUsers", List.of("someoneElse"));
    Map<String, Object> custId = field("id", INTEGER, true), custName = field("name", TEXT, false);
    Map<String, Object> itemId = field("id", INTEGER, true), itemOrderId = field("orderId", INTEGER, false);
    Map<String, Object> customer = recordType("Customer", List.of(custId, custName));
    Map<String, Object> item = recordType("Item", List.of(itemId, itemOrderId));
    RecordTypeDtos.store(customer);
    RecordTypeDtos.store(item);
    Map<String, Object> order = recordType("Order", List.of(orderId, customerId, total, secret));
    Map<String, Object> toCustomer = relationship("customer", "MANY_TO_ONE", customerId, customer, custId);
    order.put("recordRelationshipCfgs", List.of(toCustomer, relationship("items", "ONE_TO_MANY", orderId, item, itemOrderId)));
    Map<String, Value<?>> ri = Map.of("order", RecordTypeDtos.dto(order));

    Record totalMatch = search("total", ri);
    assertEquals("total", totalMatch.getValue("data").toString());
    // A direct field has an empty relationship path and its own uuid, with the order as its record
    // type.
    assertEquals(Map.of("relationshipPath", "", "uuid", total.get("uuid"), "recordTypeUuid", order.get("uuid")), ids(totalMatch, 0));
    Record customerMatches = search("Customer", ri);
    // "Customer" matches the customerId field and, through the customer relationship, both related
    // fields. The third match (index 2) is customer.name, identified by the relationship uuid and
    // the Customer field uuid while the record type stays the order.
    assertEquals("customerId; customer.id; customer.name", customerMatches.getValue("data").toString());
    assertEquals(Map.of("relationshipPath", toCustomer.get("uuid"), "uuid", custName.get("uuid"), "recordTypeUuid", order.get("uuid")),
        ids(customerMatches, 2));
    // A term ending in a dot lists every field behind the items relationship, while "customer.na"
    // narrows to one related field.
    assertEquals("items.id; items.orderId", search("items.", ri).getValue("data").toString());
    assertEquals("customer.name", search("customer.na", ri).getValue("data").toString());
    assertEquals("", search("secret", ri).getValue("data").toString());
    // When nothing matches, totalCount is 0.
    assertEquals(0, search("zzz", ri).get("totalCount"));
  }

  private static Record search(String term, Map<String, Value<?>> ri) throws Exception {
    // The term is placed inside a quoted string literal, so terms must not contain double quotes.
    // The remaining arguments are null, null, 0, null and false.
    return (Record) RecordTypeDtos.eval("searchRecordFields(\"" + term + "\", ri!order, null, null, 0, null, false)", ri).getValue();
  }

  private static Map<String, String> ids(Record result, int index) {
    // Reads the identifier at the given index from the identifiers array and turns its three ids
    // into strings for a map comparison.
    Dictionary id = Type.DICTIONARY.castStorage(((Object[]) result.get("identifiers"))[index]);
    return Arrays.stream(new String[] {"relationshipPath", "uuid", "recordTypeUuid"})
        .collect(Collectors.toMap(key -> key, key -> id.getValue(key).toString()));
  }
}
