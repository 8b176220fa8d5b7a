package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.type.cdt.DesignerDtoRecordType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Test data: Order -many-to-one-> Customer -many-to-one-> Region, Customer -one-to-many-> Order, stored with fresh uuids. */
public final class RelatedRecordTypes {
  public static final String INTEGER = Type.INTEGER.getQNameAsString();
  public static final String TEXT = Type.STRING.getQNameAsString();
  public static final String USER = Type.USERNAME.getQNameAsString();
  public final String order = uuid(), customer = uuid(), region = uuid();
  public final String orderToCustomer = uuid(), customerToOrders = uuid(), customerToRegion = uuid();
  /** The DTOs by lower-case record type name. */
  public final Map<String, Value<?>> dtos = new LinkedHashMap<>();

  /** Stores the three types; the roles (e.g. "viewers", "dataStewards" to user names) go on the type named restricted (lower case). */
  public RelatedRecordTypes(String restricted, Map<String, Set<String>> roles) {
    add(order, "Order", null, List.of(field(order, "id", INTEGER, true), field(order, "customerId", INTEGER, false)),
        List.of(relationship(orderToCustomer, "customer", "MANY_TO_ONE", order + ".customerId", customer, customer + ".id")), restricted, roles);
    add(customer, "Customer", null, List.of(field(customer, "id", INTEGER, true), field(customer, "regionId", INTEGER, false)),
        List.of(relationship(customerToOrders, "orders", "ONE_TO_MANY", customer + ".id", order, order + ".customerId"),
            relationship(customerToRegion, "region", "MANY_TO_ONE", customer + ".regionId", region, region + ".id")), restricted, roles);
    add(region, "Region", null, List.of(field(region, "id", INTEGER, true), field(region, "label", TEXT, false),
        field(region, "createdBy", USER, false)), List.of(), restricted, roles);
  }

  public RelatedRecordTypes() {
    this(null, Map.of());
  }

  public static String uuid() {
    return UUID.randomUUID().toString();
  }

  public static Map<String, Object> field(String recordTypeUuid, String name, String type, boolean isRecordId) {
    Map<String, Object> field = new LinkedHashMap<>(Map.of("uuid", recordTypeUuid + "." + name, "fieldName", name, "type", type));
    field.put("isRecordId", isRecordId);
    field.put("isUnique", isRecordId);
    return field;
  }

  private static Map<String, Object> relationship(String uuid, String name, String type, String sourceField, String target, String targetField) {
    return Map.of("uuid", uuid, "name", name, "relationshipType", type, "sourceRecordTypeFieldUuid", sourceField,
        "targetRecordTypeUuid", target, "targetRecordTypeFieldUuid", targetField);
  }

  /** Builds the record type DTO, stores its definition through the store's save and keeps the DTO with the stored id. */
  public Value<?> add(String uuid, String name, String sourceSubType, List<Map<String, Object>> fields,
      List<Map<String, Object>> relationships, String restricted, Map<String, Set<String>> roles) {
    Map<String, Object> source = new LinkedHashMap<>(Map.of("uuid", uuid(), "sourceType", sourceSubType == null ? "RDBMS_TABLE" : "EXPRESSION",
        "sourceUuid", name.toLowerCase(), "sourceFields", new ArrayList<>(fields)));
    source.put("sourceSubType", sourceSubType);
    Map<String, Object> dto = new LinkedHashMap<>(Map.of("uuid", uuid, "name", name, "isReplicaEnabled", true, "sourceCfg", source,
        "recordRelationshipCfgs", new ArrayList<>(relationships)));
    RecordTypeDefinition definition = HostContext.bean(RecordTypeFactory.class).getRecordType(dtoType().valueOf(dtoType().castStorage(dto))).getDefinition();
    if (name.toLowerCase().equals(restricted)) {
      definition.getRoleMap().putAll(roles);
    }
    dto.put("id", HostContext.bean(RecordTypeDefinitionService.class).save(definition).getId().intValue());
    dtos.put(name.toLowerCase(), dtoType().valueOf(dtoType().castStorage(dto)));
    return dtos.get(name.toLowerCase());
  }

  @SuppressWarnings("unchecked")
  private static Type<Object> dtoType() {
    try {
      Class.forName(DesignerDtoRecordType.class.getName());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    return Type.getType("{urn:torneno:types:system}DesignerDtoRecordType");
  }

  /** Evaluates the text with each DTO bound by its lower-case name (ri!order, ...), as the given user (null: none). */
  public Value<?> eval(String user, String expression) {
    AppianBindings bindings = new AppianBindings();
    dtos.forEach((name, dto) -> bindings.set(new Id(Domain.RI, name), dto));
    return SpringSecurityContextHelper.runAs(user, () -> ExpressionEvaluator.evalWithContext(expression,
        AppianScriptContextBuilder.init().bindings(bindings).build()));
  }
}
