/*
 * Checks title expression verification against a stored record type. It also checks the conversion
 * of default filter maps, keyed by field uuid, into a list of a!queryFilter expressions with
 * name-form field references.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.freshName;
import static com.torneno.recordtypedesigner.RecordTypeDtos.recordType;
import static com.torneno.recordtypedesigner.functions.CustomFieldParseFunctionsTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RecordExpressionFunctionsTest {

  @Test
  void titleExpressionIndexingTheRecordByOneOfItsFieldsIsValid() throws Exception {
    Map<String, Object> title = field("title", TEXT, false);
    Map<String, Object> type = recordType(freshName("Case"), List.of(title));
    RecordTypeDtos.store(type);
    // The title indexes rv!record by a name-form reference to a field of the stored type.
    String titleExpr = "rv!record[recordType!" + type.get("name") + ".fields.title]";
    // The expression is passed through text so that any inner quotes are doubled inside the
    // literal.
    assertEquals(Value.TRUE, HostContext.eval("verifyRecordTitleExpression(\"" + type.get("uuid") + "\", " + text(titleExpr) + ")"));
  }

  @Test
  void titleExpressionWithoutAFieldReferenceIsInvalid() throws Exception {
    // This uuid is never stored.
    String recordUuid = RecordTypeDtos.uuid();
    // Indexing by the text key "title" instead of a field reference makes the title invalid, so
    // the result is FALSE.
    assertEquals(Value.FALSE, HostContext.eval("verifyRecordTitleExpression(recordUuid: \"" + recordUuid
        + "\", titleExpr: \"rv!record[\"\"title\"\"]\")"));
  }

  @Test
  void defaultFiltersBecomeADisplayFormFilterExpression() throws Exception {
    Map<String, Object> status = field("status", TEXT, false);
    Map<String, Object> priority = field("priority", INTEGER, false);
    Map<String, Object> closedOn = field("closedOn", Type.TIMESTAMP.getQNameAsString(), false);
    Map<String, Object> type = recordType(freshName("Task"), List.of(status, priority, closedOn));
    RecordTypeDtos.store(type);
    // The three filters are an equality on text containing quotes, an "in" on a list, and an "is
    // null" with no value.
    Value<?> result = HostContext.eval("convertDefaultFiltersToExpression({"
        + "a!map(field: \"" + status.get("uuid") + "\", operator: \"=\", value: \"Open \"\"now\"\"\"),"
        + "a!map(field: \"" + priority.get("uuid") + "\", operator: \"in\", value: {1, 2}),"
        + "a!map(field: \"" + closedOn.get("uuid") + "\", operator: \"is null\")}, \"" + type.get("uuid") + "\")");
    String name = "recordType!" + type.get("name") + ".fields.";
    // Each map becomes a queryFilter in the same order, with the uuid replaced by
    // recordType!<name>.fields.<field>. The text value keeps its doubled quotes, so the output
    // parses back to the same string, and the is-null filter gets no value argument.
    assertEquals("{a!queryFilter(field: " + name + "status, operator: \"=\", value: \"Open \"\"now\"\"\"), "
        + "a!queryFilter(field: " + name + "priority, operator: \"in\", value: {1, 2}), "
        + "a!queryFilter(field: " + name + "closedOn, operator: \"is null\")}", result.toString());
  }
}
