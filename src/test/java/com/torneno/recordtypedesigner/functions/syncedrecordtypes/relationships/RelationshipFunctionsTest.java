/*
 * Checks the relationship expression functions against the Order, Customer and Region types stored
 * by RelatedRecordTypes. Each call is evaluated as a given user, or as no user. show reduces a
 * list of record results to one comparable string. The access tests give one type a viewers or
 * dataStewards role and compare what alice and bob get back.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.USER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.cdt;
import static com.torneno.recordtypedesigner.RecordTypeDtos.relationship;
import static com.torneno.recordtypedesigner.RecordTypeDtos.typeField;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;
import com.torneno.record.KnownRecordType;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.suiteapi.type.TypeService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RelationshipFunctionsTest {

  /**
   * Each record's requested fields are joined by spaces and records by "; ". A missing field
   * prints as "null" through String.valueOf.
   */
  private static String show(Value<?> dtos, String... fields) {
    return Arrays.stream((Record[]) dtos.getValue())
        .map(r -> Arrays.stream(fields).map(f -> String.valueOf(r.get(f))).collect(Collectors.joining(" ")))
        .collect(Collectors.joining("; "));
  }

  /**
   * Asks for suggestions for Region with no existing relationships supplied.
   */
  private static final String SUGGEST = "getSuggestedRelationships(existingRelationships: null, recordTypeDto: ri!region)";
  private static final String[] SUGGESTION = {"relationshipType", "sourceRecordTypeFieldUuid", "targetRecordTypeUuid",
      "targetRecordTypeFieldUuid", "targetRecordTypeName"};

  /**
   * The suggestion expected for Region's User-typed createdBy field. It points at the system user
   * record type's username field.
   */
  private static String userLink(RelatedRecordTypes t) {
    return "MANY_TO_ONE " + t.region + ".createdBy SYSTEM_RECORD_TYPE_USER SYSTEM_RECORD_TYPE_USER_FIELD_username User";
  }

  private static void storeUsers(RelatedRecordTypes t) {
    // Stores the user record type under its known uuid so the createdBy suggestion has a target.
    t.add(KnownRecordType.USERS_RECORD_TYPE.getUuid(), "User", null,
        List.of(typeField("SYSTEM_RECORD_TYPE_USER_FIELD", "username", USER, true)), List.of(), Map.of());
  }

  @Test
  void getSuggestedRelationshipsReversesIncomingOnesAndLinksUserFields() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    storeUsers(t);
    // Region has no relationships of its own. Customer's MANY_TO_ONE to Region comes back reversed
    // as ONE_TO_MANY from region.id to customer.regionId, ahead of the user link.
    assertEquals("ONE_TO_MANY " + t.region + ".id " + t.customer + " " + t.customer + ".regionId Customer; " + userLink(t),
        show(t.eval(null, SUGGEST), SUGGESTION));
    // An existing relationship equal to that reversed suggestion is bound as ri!existing.
    t.dtos.put("existing", cdt(DesignerDtoRecordRelationshipCfgConstants.QNAME, List.of(relationship(uuid(), null, "ONE_TO_MANY",
        t.region + ".id", t.customer, t.customer + ".regionId"))));
    // With it supplied, only the user link is suggested.
    assertEquals(userLink(t), show(t.eval(null, SUGGEST.replace("existingRelationships: null", "ri!existing")), SUGGESTION));
  }

  @Test
  void getSuggestedRelationshipsSkipsSourcesTheUserCannotRead() {
    // Customer is readable by bob alone, so for alice the reversal of Customer's relationship is
    // not suggested.
    RelatedRecordTypes t = new RelatedRecordTypes("customer", Map.of("viewers", Set.of("bob")));
    storeUsers(t);
    assertEquals(userLink(t), show(t.eval("alice", SUGGEST), SUGGESTION));
  }

  @Test
  void getRelationshipsWithTargetRecordTypeNamesTheSources() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    // Order's customer relationship is the only one targeting Customer.
    assertEquals("customer Order " + t.orderToCustomer,
        show(t.eval(null, "getRelationshipsWithTargetRecordType(\"" + t.customer + "\")"), "name", "sourceRecordTypeName", "uuid"));
  }

  @Test
  void getRelationshipsWithTargetRecordTypeMarksAnUnreadableSourceNotAvailable() {
    RelatedRecordTypes t = new RelatedRecordTypes("order", Map.of("viewers", Set.of("bob")));
    String call = "getRelationshipsWithTargetRecordType(recordTypeUuid: \"" + t.customer + "\")";
    // alice cannot read Order, so name and source name read "Not Available", but the relationship
    // uuid is still given.
    assertEquals("Not Available Not Available " + t.orderToCustomer, show(t.eval("alice", call), "name", "sourceRecordTypeName", "uuid"));
    assertEquals("customer Order", show(t.eval("bob", call), "name", "sourceRecordTypeName"));
  }

  @Test
  void getTargetFieldInfoFromRelationshipPathLabelsAFieldTwoHopsAway() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    // From Order, customer then region reaches Region. The label joins the relationship names with
    // the field name, customer.region.label, and the type is the field's TEXT type.
    assertEquals("{displayLabel: customer.region.label, typeId: " + TEXT + "}", t.eval(null, "rtd_getTargetFieldInfoFromRelationshipPath(ri!order, {\""
        + t.orderToCustomer + "\", \"" + t.customerToRegion + "\"}, \"" + t.region + ".label\")").toString());
  }

  @Test
  void getTargetFieldInfoFromRelationshipPathReportsAPathItCannotFollow() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    // The path starts with customerToRegion, which Order does not have, so the result reports
    // failure with a placeholder label.
    assertEquals("{success: false, displayLabel: [Relationship Not Visible]}", t.eval(null,
        "rtd_getTargetFieldInfoFromRelationshipPath(ri!order, {\"" + t.customerToRegion + "\"}, \"" + t.region + ".label\")").toString());
  }

  @Test
  void nestedChoicesLeaveOutATopLevelRelationshipThatLeadsToNoFieldPastTheRequiredType() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    // The function is built directly from host beans and called with nine positional arguments
    // instead of through an expression.
    GetRelatedRecordFieldNestedChoicesFunction function = new GetRelatedRecordFieldNestedChoicesFunction(HostContext.bean(TypeService.class),
        HostContext.bean(RecordTypeFactory.class), HostContext.bean(RecordTypeResolverProvider.class));
    Value<?>[] arguments = {t.dtos.get("order"), Type.INTEGER.valueOf(0), Type.INTEGER.valueOf(2), Type.LIST_OF_TYPE.nullValue(), Type.LIST_OF_MAP.nullValue(),
        Value.FALSE, Type.LIST_OF_STRING.valueOf(new String[] {"MANY_TO_ONE"}), Value.valueOf("ONE_TO_MANY"), Value.FALSE};
    // An empty array means no choices for Order under these arguments.
    assertEquals(0, ((Object[]) function.eval(null, arguments, AppianScriptContextBuilder.init().build()).getValue()).length);
  }

  @Test
  void getTargetRecordTypeUuidsFromRelationshipUuidsGivesTheTargets() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    Value<?> targets = t.eval(null, "getTargetRecordTypeUuidsFromRelationshipUuids({\"" + t.orderToCustomer + "\", \""
        + t.customerToRegion + "\", \"" + t.orderToCustomer + "\"})");
    // Set.of throws on duplicate elements, so this also requires customer to appear once despite
    // the repeated input uuid; order is ignored.
    assertEquals(Set.of(t.customer, t.region), Set.of((String[]) targets.getValue()));
    // A null list gives an empty result.
    assertEquals(0, t.eval(null, "getTargetRecordTypeUuidsFromRelationshipUuids(null)").getLength());
  }

  /**
   * Template for the reachability check from Order over MANY_TO_ONE links to a User-typed field;
   * depth, stewardship flag and excluded types are filled per test.
   */
  private static final String REACH = "recordTypeHasReachableRelationshipWithFieldTypes(recordType: ri!order, relationshipTypes: {\"MANY_TO_ONE\"}, "
      + "maxRelationshipDepth: %d, requireDataStewardAccess: %s, excludedRelationshipTypes: %s, targetFieldTypes: {\"User\"})";

  @Test
  void recordTypeHasReachableRelationshipWithFieldTypesFindsAFieldTwoHopsAway() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    // Region.createdBy is two hops away (Order to Customer to Region), so depth 2 finds it and
    // depth 1 does not.
    assertEquals("true false", t.eval(null, String.format(REACH, 2, "false", "null")).booleanValue() + " "
        + t.eval(null, String.format(REACH, 1, "false", "null")).booleanValue());
  }

  @Test
  void recordTypeHasReachableRelationshipWithFieldTypesRefusesNoDepthAndExcludedTypes() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    // Depth 0 reaches nothing.
    assertEquals(false, t.eval(null, String.format(REACH, 0, "false", "null")).booleanValue());
    // Excluding MANY_TO_ONE removes the only kind of link on the path.
    assertEquals(false, t.eval(null, String.format(REACH, 2, "false", "{\"MANY_TO_ONE\"}")).booleanValue());
  }

  @Test
  void recordTypeHasReachableRelationshipWithFieldTypesNeedsStewardshipAndReadAccessWhenAsked() {
    RelatedRecordTypes stewarded = new RelatedRecordTypes("region", Map.of("dataStewards", Set.of("bob")));
    // Region is stewarded by bob, so with stewardship required only bob reaches its field.
    assertEquals("false true", stewarded.eval("alice", String.format(REACH, 2, "true", "null")).booleanValue() + " "
        + stewarded.eval("bob", String.format(REACH, 2, "true", "null")).booleanValue());
    RelatedRecordTypes hidden = new RelatedRecordTypes("region", Map.of("viewers", Set.of("bob")));
    // Region is readable by bob alone, so alice fails even without the stewardship requirement.
    assertEquals(false, hidden.eval("alice", String.format(REACH, 2, "false", "null")).booleanValue());
  }
}
