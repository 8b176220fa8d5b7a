/*
 * Tests the field picker and grouped dropdown functions on PickerRecordTypes, an order type with a
 * customer relationship. The provider from getGroupDropdownRecordChoices carries three things: the
 * grouped choices, a search cache from lowercased labels to node paths, and a map from field query
 * infos to node paths. The update functions relabel choices or insert analyst custom fields, and
 * the tests check that all three stay consistent. The helpers render choices as one string and
 * turn the cache and path map into plain Java collections for comparison.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import static com.torneno.recordtypedesigner.RecordTypeDtos.DECIMAL;
import static com.torneno.recordtypedesigner.RecordTypeDtos.cdt;
import static com.torneno.recordtypedesigner.RecordTypeDtos.eval;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.recordtypedesigner.HostContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FieldPickerChoicesTest {

  /** Choices as "label" or "label[children]"; field choices also show "(selectionLabel)" and "*" when not selectable. */
  static String render(Object choices) {
    return Arrays.stream((Record[]) choices).map(c -> {
      // Picker choices are recognised by having a nestedChoices field. Grouped dropdown choices
      // use children and choiceType instead.
      boolean nested = Arrays.asList(c.getType().getFieldNames()).contains("nestedChoices");
      Object children = c.get(nested ? "nestedChoices" : "children");
      // A nested choice without a selectionLabel is a group. In dropdown choices, choiceType GROUP
      // marks a group.
      boolean group = nested ? c.get("selectionLabel") == null : "GROUP".equals(c.get("choiceType"));
      // The asterisk is added whenever selectable is not the Integer 1, so a null also counts as
      // not selectable.
      String field = nested ? " (" + c.get("selectionLabel") + ")" + (Integer.valueOf(1).equals(c.get("selectable")) ? "" : "*") : "";
      // Groups render their children recursively inside brackets. Dropdown field choices render
      // only their label.
      return c.get("label") + (group ? "[" + render(children) + "]" : field);
    }).collect(Collectors.joining(", "));
  }

  private static Map<String, List<Integer>> paths(Record provider) {
    // The path map is read from the runtime value of queryInfoToPathMap. Each key maps to an
    // Integer array node path.
    ImmutableDictionary map = (ImmutableDictionary) provider.getValue("queryInfoToPathMap").getRuntimeValue().getValue();
    return Arrays.stream(map.getKeys()).collect(Collectors.toMap(k -> k, k -> List.of((Integer[]) map.getAtKey(k))));
  }

  private static Map<String, List<List<Integer>>> searchCache(Record provider) {
    // Each search cache entry is a record with a key and a value list of records, each carrying a
    // nodePath.
    return Arrays.stream((Record[]) provider.get("searchCache")).collect(Collectors.toMap(e -> (String) e.get("key"),
        e -> Arrays.stream((Record[]) e.get("value")).map(p -> List.of((Integer[]) p.get("nodePath"))).toList()));
  }

  @Test
  void pickerChoicesListTheFieldsAndTheRelatedFieldsWithinTheDepth() throws Exception {
    PickerRecordTypes types = new PickerRecordTypes();
    // With depth 1 the picker lists the order fields, then the customer relationship as a group of
    // its fields. total, which is named in selectedLabels, is marked not selectable.
    Value<?> choices = HostContext.eval("getRecordFieldPickerChoices(recordTypeUuid: \"" + types.order
        + "\", maxRelationshipDepth: 1, selectedLabels: {\"total\"}, topRecordType: null)");
    assertEquals("id - Integer (id), total - Decimal (total)*, customerId - Integer (customerId), "
        + "customer[id - Integer (customer.id), name - Text (customer.name)]", render(choices.getValue()));
    // The customer group is the fourth choice (index 3), and name is its second nested choice.
    Record customerName = (Record) ((Record[]) ((Record[]) choices.getValue())[3].get("nestedChoices"))[1];
    // A related field's id holds the relationship uuid as its path, the type uuid plus ".name" as
    // its uuid, and the field's type.
    assertEquals("{relationshipPath: " + types.orderToCustomer + ", uuid: " + types.customer + ".name, type: {urn:torneno:types}Text}",
        customerName.getValue("id").getRuntimeValue().getValue().toString());
  }

  @Test
  void pickerOmitsSecuredFieldsAndUnstewardedTypesAndAddsSimilarityScoresOfAllowedType() throws Exception {
    // The types are built with someoneElse as the only data steward. This is what the steward and
    // secured-field filters below exclude against.
    PickerRecordTypes types = new PickerRecordTypes(Map.of("dataStewards", Set.of("someoneElse")), List.of("someoneElse"));
    String picker = "getRecordFieldPickerChoices(recordTypeUuid: \"" + types.order + "\", maxRelationshipDepth: 1, topRecordType: null, "
        + "excludeTypeInfo: true, includeSemanticSearchResults: true, semanticSearchFieldUuids: {\"" + types.order + ".total\"}";
    // excludeTypeInfo drops the type from labels. Listing total in semanticSearchFieldUuids adds a
    // total.similarityScore choice right after it.
    assertEquals("id (id), total (total), total.similarityScore (total.similarityScore), customerId (customerId), "
        + "customer[id (customer.id), name (customer.name)]", render(HostContext.eval(picker + ")").getValue()));
    // Omitting secured fields and requiring data steward access removes total, its score and the
    // whole customer group.
    assertEquals("id (id), customerId (customerId)",
        render(HostContext.eval(picker + ", omitSecuredFields: true, requireDataStewardAccess: true)").getValue()));
    // Allowing only the Integer type id keeps the integer fields, including the one inside the
    // customer group. It drops total, its score and name.
    assertEquals("id (id), customerId (customerId), customer[id (customer.id)]",
        render(HostContext.eval(picker + ", allowedTypes: {" + Type.INTEGER.getTypeId() + "})").getValue()));
  }

  @Test
  void groupedChoicesCarryTheirPathsThroughLabelsCustomAttributesAndSelection() throws Exception {
    PickerRecordTypes types = new PickerRecordTypes();
    // Path map keys for related fields are the relationship uuid, a slash and the field uuid.
    String customerName = types.orderToCustomer + "/" + types.customer + ".name";
    Value<?> provider = HostContext.eval("getGroupDropdownRecordChoices(recordTypeUuid: \"" + types.order
        + "\", maxRelationshipDepth: 2, topRecordType: null, filterCircularRelationships: true)");
    Record record = (Record) provider.getValue();
    assertEquals("id, total, customerId, customer[id, name]", render(record.get("groupedFieldChoices")));
    // The cache keys are lowercased labels. id maps to two node paths: [0] for the order id and
    // [3, 0] inside the customer group.
    assertEquals(Map.of("id", List.of(List.of(0), List.of(3, 0)), "total", List.of(List.of(1)), "customerid", List.of(List.of(2)),
        "name", List.of(List.of(3, 1))), searchCache(record));
    // Direct fields are keyed by the order field uuid, related fields by the relationship form.
    // Each key maps to its node path.
    assertEquals(Map.of(types.order + ".id", List.of(0), types.order + ".total", List.of(1), types.order + ".customerId", List.of(2),
        types.orderToCustomer + "/" + types.customer + ".id", List.of(3, 0), customerName, List.of(3, 1)), paths(record));

    // Relabelling customer.name to "Client name" adds the cache key "client name" while its node
    // path stays [3, 1].
    Value<?> relabelled = eval("updateGroupDropdownChoiceLabels(ri!provider, ri!names)", Map.of("provider", provider,
        "names", Type.MAP.valueOf(ImmutableDictionary.of(Map.of(types.customer + ".name", "Client name")))));
    record = (Record) relabelled.getValue();
    assertEquals("id, total, customerId, customer[id, Client name]", render(record.get("groupedFieldChoices")));
    assertEquals(List.of(List.of(3, 1)), searchCache(record).get("client name"));
    assertEquals(List.of(3, 1), paths(record).get(customerName));

    String margin = uuid();
    Value<?> analystFields = cdt(AnalystCustomFieldDtoConstants.QNAME, List.of(Map.of("uuid", margin, "name", "margin", "type", DECIMAL)));
    // Inserting the margin analyst field at index 3, before the customer group, shifts the group
    // to index 4. customer.name's path therefore becomes [4, 1] in the path map.
    Value<?> withMargin = eval("updateGroupDropdownChoiceCustomAttributes(ri!provider, ri!recordType, ri!analystFields)",
        Map.of("provider", relabelled, "recordType", types.orderDto, "analystFields", analystFields));
    record = (Record) withMargin.getValue();
    assertEquals("id, total, customerId, margin, customer[id, Client name]", render(record.get("groupedFieldChoices")));
    assertEquals(List.of(List.of(3)), searchCache(record).get("margin"));
    assertEquals(List.of(4, 1), paths(record).get(customerName));

    ImmutableDictionary providerPaths = (ImmutableDictionary) record.getValue("queryInfoToPathMap").getRuntimeValue().getValue();
    // A group key, customerGroup, pointing at [4] is added next to the provider's own entries.
    Map<String, Object> pathsAndAGroup = new HashMap<>(Map.of("customerGroup", new Integer[] {4}));
    Arrays.stream(providerPaths.getKeys()).forEach(key -> pathsAndAGroup.put(key, providerPaths.getAtKey(key)));
    Map<String, Value<?>> fromProvider = Map.of("choices", (Value<?>) record.getValue("groupedFieldChoices"),
        "paths", Type.MAP.valueOf(ImmutableDictionary.of(pathsAndAGroup)));
    // Of the four query infos, only the related field and margin come back as selected. The group
    // key and the unknown key select nothing.
    Value<?> selected = eval("getSelectedFieldsFromGroupedFieldChoices(fieldQueryInfos: {\"" + customerName + "\", \"customerGroup\", \""
        + margin + "\", \"unknown\"}, groupedFieldChoices: ri!choices, queryInfoToPathMap: ri!paths)", fromProvider);
    assertEquals("Client name, margin", render(selected.getValue()));
  }

  @Test
  void aProviderWithoutChoicesLeavesCacheAndPathsUnsetAndStillTakesCustomAttributes() throws Exception {
    PickerRecordTypes types = new PickerRecordTypes();
    // This positional call limits allowedTypes to Boolean, which leaves the provider with no
    // choices. searchCache and queryInfoToPathMap therefore stay null.
    Value<?> provider = HostContext.eval("getGroupDropdownRecordChoices(\"" + types.order + "\", null, \"\", 1, null, {"
        + Type.BOOLEAN.getTypeId() + "}, false, false, null, null, null)");
    Record record = (Record) provider.getValue();
    assertEquals(null, record.get("searchCache"));
    assertEquals(null, record.get("queryInfoToPathMap"));
    String margin = uuid();
    Value<?> analystFields = cdt(AnalystCustomFieldDtoConstants.QNAME, List.of(Map.of("uuid", margin, "name", "margin", "type", DECIMAL)));
    record = (Record) eval("updateGroupDropdownChoiceCustomAttributes(ri!provider, ri!recordType, ri!analystFields)",
        Map.of("provider", provider, "recordType", types.orderDto, "analystFields", analystFields)).getValue();
    // Custom attributes still apply: margin becomes the only choice, keyed by its own uuid at path
    // [0].
    assertEquals("margin", render(record.get("groupedFieldChoices")));
    assertEquals(Map.of(margin, List.of(0)), paths(record));
  }

  @Test
  void aWrongArgumentCountIsRefused() {
    HostContext.get();
    // Three arguments are fewer than the picker accepts, so evaluation fails with
    // ParameterCountException.
    assertThrows(ParameterCountException.class, () -> HostContext.eval("getRecordFieldPickerChoices(\"a\", null, \"\")"));
  }

  @Test
  void selectedFieldsNeedEveryArgument() {
    // Null choices and a null path map make the call fail with FunctionException.
    assertThrows(FunctionException.class,
        () -> HostContext.eval("getSelectedFieldsFromGroupedFieldChoices(fieldQueryInfos: {\"a\"}, groupedFieldChoices: null, queryInfoToPathMap: null)"));
  }
}
