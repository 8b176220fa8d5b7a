/*
 * Parses a!customFieldMatch expressions into the designer's models for binned and find-and-replace
 * custom fields. Each test first stores a record type, so that uuid-form field references can
 * resolve. The binned case checks the group names, the upper bounds, the label for null and the
 * value model. The find-and-replace case checks the find configs for each branch and the null and
 * non-null replacements. It also checks how a boolean field changes where the default goes.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.BOOLEAN;
import static com.torneno.recordtypedesigner.RecordTypeDtos.DECIMAL;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.freshName;
import static com.torneno.recordtypedesigner.RecordTypeDtos.recordType;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CustomFieldParseFunctionsTest {

  /**
   * Quotes a Java string as an expression text literal by doubling each inner quote, so a"b
   * becomes "a""b". RecordExpressionFunctionsTest uses it too.
   */
  static String text(String s) {
    return "\"" + s.replace("\"", "\"\"") + "\"";
  }

  /**
   * The payload is cast to a dictionary, so a result of any other kind fails with
   * ClassCastException.
   */
  static ImmutableDictionary evalMap(String expression) throws Exception {
    return (ImmutableDictionary) HostContext.eval(expression).getValue();
  }

  @Test
  void binnedCustomFieldGivesGroupsMaxesNullLabelAndValueModel() throws Exception {
    Map<String, Object> amount = field("amount", DECIMAL, false);
    Map<String, Object> type = recordType(freshName("Invoice"), List.of(amount));
    RecordTypeDtos.store(type);
    String ref = "recordType!{" + type.get("uuid") + "}.fields.{" + amount.get("uuid") + "}";
    // The branches in order are: <= -1, then <= 100.5, then is null, then the default.
    String expression = "a!customFieldMatch(value: " + ref + ",\n"
        + " whenTrue: a!customFieldCondition(field: " + ref + ", operator: \"<=\", value: -1), then: \"Credit\",\n"
        + " whenTrue: a!customFieldCondition(field: " + ref + ", operator: \"<=\", value: 100.5), then: \"Small\",\n"
        + " whenTrue: a!customFieldCondition(field: " + ref + ", operator: \"is null\"), then: \"Missing\",\n"
        + " default: \"Large\")";
    ImmutableDictionary result = evalMap("parseBinnedCustomField(expression: " + text(expression) + ")");
    // The is-null branch is left out of the groups and the default is appended last. That gives
    // Credit, Small, Large, so numGroups is 3 while groupMaxes holds only the two bounds, -1 and
    // 100.5.
    assertEquals(List.of("Credit", "Small", "Large"), List.of((String[]) result.getAtKey("groupNames")));
    assertEquals("-1; 100.5", result.get("groupMaxes").toString());
    assertEquals(3, result.getAtKey("numGroups"));
    assertEquals("Missing", result.get("defaultForNullValue").toString());
    ImmutableDictionary model = (ImmutableDictionary) result.getAtKey("valueParseModel");
    // The value model gives the uuid reference back in name form, recordType!<name>.fields.amount,
    // and marks it as REFERENCE.
    assertEquals("recordType!" + type.get("name") + ".fields.amount", model.get("value").toString());
    assertEquals("REFERENCE", model.get("type").toString());
  }

  @Test
  void findAndReplaceCustomFieldReadsConfigsAndPlacesTheDefaultByFieldType() throws Exception {
    Map<String, Object> status = field("status", TEXT, false);
    Map<String, Object> urgent = field("urgent", BOOLEAN, false);
    Map<String, Object> type = recordType(freshName("Ticket"), List.of(status, urgent));
    RecordTypeDtos.store(type);
    String ref = "recordType!{" + type.get("uuid") + "}.fields.{" + status.get("uuid") + "}";
    // The branches are: an equality, an is-null, and an OR of an equality with a starts-with,
    // followed by the default.
    String expression = "a!customFieldMatch(value: " + ref + ",\n"
        + " whenTrue: a!customFieldCondition(field: " + ref + ", operator: \"=\", value: \"o\"), then: \"Open\",\n"
        + " whenTrue: a!customFieldCondition(field: " + ref + ", operator: \"is null\"), then: \"None\",\n"
        + " whenTrue: a!customFieldLogicalExpression(operator: \"OR\", conditions: {\n"
        + "   a!customFieldCondition(field: " + ref + ", operator: \"=\", value: \"c\"),\n"
        + "   a!customFieldCondition(field: " + ref + ", operator: \"starts with\", value: \"cl\")}), then: \"Closed\",\n"
        + " default: \"Other\")";
    ImmutableDictionary result = evalMap("parseFindAndReplaceCustomField(" + text(expression) + ")");
    ImmutableDictionary[] cfgs = (ImmutableDictionary[]) result.getAtKey("findAndReplaceCfg");
    // A single equality on "o" becomes an exact-match config whose find is that value.
    assertEquals("{exactMatch: true, find: o, replace: Open}", cfgs[0].toString());
    // The OR branch becomes one config whose find holds "c" and "cl" joined by a newline. It is
    // still reported as exactMatch: true.
    assertEquals("{exactMatch: true, find: c\ncl, replace: Closed}", cfgs[1].toString());
    // The is-null branch supplies the null replacement, and the default supplies the non-null
    // replacement.
    assertEquals("None", result.get("nullReplacementValue").toString());
    assertEquals("Other", result.get("nonNullReplacementValue").toString());

    // This is a name-form reference to the boolean field, which lets the second half check how
    // placement depends on the field type.
    String urgentRef = "recordType!" + type.get("name") + ".fields.urgent";
    result = evalMap("parseFindAndReplaceCustomField(" + text("a!customFieldMatch(value: " + urgentRef
        + ", whenTrue: a!customFieldCondition(field: " + urgentRef + ", operator: \"=\", value: true), then: \"Urgent\", default: \"Normal\")") + ")");
    cfgs = (ImmutableDictionary[]) result.getAtKey("findAndReplaceCfg");
    // For a boolean field, find holds a boolean value rather than text.
    assertEquals(Type.BOOLEAN.valueOf(1), cfgs[0].get("find"));
    // With a boolean field and no is-null branch, the default is placed in nullReplacementValue
    // and nonNullReplacementValue is left null.
    assertEquals("Normal", result.get("nullReplacementValue").toString());
    assertEquals(true, result.get("nonNullReplacementValue").isNull());
  }
}
