package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.USER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.relationship;
import static com.torneno.recordtypedesigner.RecordTypeDtos.typeField;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;

import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.RecordTypeDtos;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Test data: Order -many-to-one-> Customer -many-to-one-> Region, Customer -one-to-many-> Order, stored with fresh uuids. */
public final class RelatedRecordTypes {
  public final String order = uuid(), customer = uuid(), region = uuid();
  public final String orderToCustomer = uuid(), customerToOrders = uuid(), customerToRegion = uuid();
  /** The DTOs by lower-case record type name. */
  public final Map<String, Value<?>> dtos = new LinkedHashMap<>();

  /** Stores the three types; the roles (e.g. "viewers", "dataStewards" to user names) go on the type named restricted (lower case). */
  public RelatedRecordTypes(String restricted, Map<String, Set<String>> roles) {
    add(order, "Order", null, List.of(typeField(order, "id", INTEGER, true), typeField(order, "customerId", INTEGER, false)),
        List.of(relationship(orderToCustomer, "customer", "MANY_TO_ONE", order + ".customerId", customer, customer + ".id")),
        "order".equals(restricted) ? roles : Map.of());
    add(customer, "Customer", null, List.of(typeField(customer, "id", INTEGER, true), typeField(customer, "regionId", INTEGER, false)),
        List.of(relationship(customerToOrders, "orders", "ONE_TO_MANY", customer + ".id", order, order + ".customerId"),
            relationship(customerToRegion, "region", "MANY_TO_ONE", customer + ".regionId", region, region + ".id")),
        "customer".equals(restricted) ? roles : Map.of());
    add(region, "Region", null, List.of(typeField(region, "id", INTEGER, true), typeField(region, "label", TEXT, false),
        typeField(region, "createdBy", USER, false)), List.of(), "region".equals(restricted) ? roles : Map.of());
  }

  public RelatedRecordTypes() {
    this(null, Map.of());
  }

  /** Stores the type (over a table, or over an expression of the source sub-type) with the roles; keeps its DTO with the stored id. */
  public void add(String uuid, String name, String sourceSubType, List<Map<String, Object>> fields, List<Map<String, Object>> relationships,
      Map<String, Set<String>> roles) {
    Map<String, Object> source = RecordTypeDtos.sourceCfg(sourceSubType == null ? "RDBMS_TABLE" : "EXPRESSION", name.toLowerCase(), fields);
    source.put("sourceSubType", sourceSubType);
    Map<String, Object> recordType = RecordTypeDtos.recordType(uuid, name, source);
    recordType.put("recordRelationshipCfgs", relationships);
    recordType.put("id", RecordTypeDtos.store(recordType, roles).getId().intValue());
    dtos.put(name.toLowerCase(), RecordTypeDtos.dto(recordType));
  }

  /** Evaluates the text with each DTO bound by its lower-case name (ri!order, ...), as the given user (null: none). */
  public Value<?> eval(String user, String expression) {
    return SpringSecurityContextHelper.runAs(user, () -> RecordTypeDtos.eval(expression, dtos));
  }
}
