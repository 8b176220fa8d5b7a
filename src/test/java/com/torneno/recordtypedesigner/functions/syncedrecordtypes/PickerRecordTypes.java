package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Test data, stored with fresh uuids: Order (id, total, customerId) -customer-> Customer (id, name, notes as long text) -orders-> Order. */
public final class PickerRecordTypes {
  public final String order = uuid(), customer = uuid(), orderToCustomer = uuid(), customerToOrders = uuid();
  public final Value<?> orderDto;

  public PickerRecordTypes() {
    HostContext.get();
    store(customer, "Customer", List.of(field(customer, "id", Type.INTEGER, true, null), field(customer, "name", Type.STRING, false, null),
        field(customer, "notes", Type.STRING, false, "XL_TEXT")), relationship(customerToOrders, "orders", "ONE_TO_MANY", order));
    orderDto = store(order, "Order", List.of(field(order, "id", Type.INTEGER, true, null), field(order, "total", Type.DOUBLE, false, null),
        field(order, "customerId", Type.INTEGER, false, null)), relationship(orderToCustomer, "customer", "MANY_TO_ONE", customer));
  }

  public static String uuid() {
    return UUID.randomUUID().toString();
  }

  /** The uuid of a field of one of the record types. */
  public static String field(String recordTypeUuid, String name) {
    return recordTypeUuid + "." + name;
  }

  private static Map<String, Object> field(String recordTypeUuid, String name, Type<?> type, boolean isRecordId, String subType) {
    Map<String, Object> field = new HashMap<>(Map.of("uuid", field(recordTypeUuid, name), "fieldName", name,
        "type", type.getQNameAsString(), "isRecordId", isRecordId, "isUnique", isRecordId));
    if (subType != null) {
      field.put("subType", subType);
    }
    return field;
  }

  private static Map<String, Object> relationship(String uuid, String name, String type, String target) {
    return Map.of("uuid", uuid, "name", name, "relationshipType", type, "targetRecordTypeUuid", target);
  }

  /** Builds the designer DTO, stores its definition through the store's save and returns the DTO. */
  private static Value<?> store(String uuid, String name, List<Map<String, Object>> fields, Map<String, Object> relationship) {
    Map<String, Object> dto = Map.of("uuid", uuid, "name", name, "recordRelationshipCfgs", List.of(relationship),
        "sourceCfg", Map.of("uuid", uuid(), "sourceType", "RDBMS_TABLE", "sourceFields", fields));
    DesignerDtoRecordType type = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(Value.valueOf(null, dto)), HostContext.bean(TypeService.class));
    HostContext.bean(RecordTypeDefinitionService.class).save(HostContext.bean(RecordTypeFactory.class).getRecordType(type).getDefinition());
    return type.toValue();
  }

  /** Evaluates the text through the host's engine with the given values bound as ri!name. */
  public static Value<?> eval(String expression, Map<String, Value<?>> bindings) throws ScriptException {
    AppianBindings scriptBindings = new AppianBindings();
    bindings.forEach((name, value) -> scriptBindings.set(new Id(Domain.RI, name), value));
    return ExpressionEvaluator.evalWithContext(expression, AppianScriptContextBuilder.init().bindings(scriptBindings).build());
  }
}
