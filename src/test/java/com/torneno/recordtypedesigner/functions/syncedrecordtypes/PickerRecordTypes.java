/*
 * Stores an Order and a Customer record type, each with one relationship to the other, through
 * RecordTypeDtos. The constructor arguments set Customer's roles and the users who may see Order's
 * total.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import static com.torneno.recordtypedesigner.RecordTypeDtos.DECIMAL;
import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.typeField;
import static com.torneno.recordtypedesigner.RecordTypeDtos.relationship;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;

import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test data, stored with fresh uuids: Order (id, total, customerId) -customer-> Customer (id, name, notes as long text) -orders-> Order.
 * Optionally Customer has roles and Order's total is visible to the named users alone.
 */
public final class PickerRecordTypes {
  /**
   * Fresh uuids per instance, so separate instances store separate types. The relationship uuids
   * are fixed before either type is stored.
   */
  public final String order = uuid(), customer = uuid(), orderToCustomer = uuid(), customerToOrders = uuid();
  /**
   * Only Order's DTO is kept; Customer's DTO from store is discarded.
   */
  public final Value<?> orderDto;

  public PickerRecordTypes() {
    // No roles, and an empty visibility list on total.
    this(Map.of(), List.of());
  }

  public PickerRecordTypes(Map<String, Set<String>> customerRoles, List<String> totalVisibleToUsers) {
    Map<String, Object> notes = typeField(customer, "notes", TEXT, false);
    // The sub-type is set on the field map after typeField, which has no parameter for it.
    notes.put("subType", "XL_TEXT");
    // Customer is stored first. Its relationship already names the order uuid, which the next call
    // stores.
    store(customer, "Customer", List.of(typeField(customer, "id", INTEGER, true), typeField(customer, "name", TEXT, false),
        notes), relationship(customerToOrders, "orders", "ONE_TO_MANY", null, order, null), customerRoles);
    Map<String, Object> total = typeField(order, "total", DECIMAL, false);
    // Whatever list is given goes into the stored field unchanged, including the empty one from
    // the no-argument constructor.
    total.put("visibleToUsers", totalVisibleToUsers);
    orderDto = store(order, "Order", List.of(typeField(order, "id", INTEGER, true), total, typeField(order, "customerId", INTEGER, false)),
        relationship(orderToCustomer, "customer", "MANY_TO_ONE", null, customer, null), Map.of());
  }

  /**
   * Gives each type exactly one relationship; the roles are passed to RecordTypeDtos.store.
   */
  private static Value<?> store(String uuid, String name, List<Map<String, Object>> fields, Map<String, Object> relationship,
      Map<String, Set<String>> roles) {
    Map<String, Object> recordType = RecordTypeDtos.recordType(uuid, name, RecordTypeDtos.sourceCfg(fields));
    recordType.put("recordRelationshipCfgs", List.of(relationship));
    RecordTypeDtos.store(recordType, roles);
    return RecordTypeDtos.dto(recordType);
  }
}
