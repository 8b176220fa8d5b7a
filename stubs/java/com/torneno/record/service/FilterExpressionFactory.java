// Stand-in for the platform: writes record filters as a stored-form expression, {a!queryFilter(field:, operator:, value:), ...}.
package com.torneno.record.service;

import com.torneno.common.query.Filter;
import com.torneno.common.query.FilterOperator;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Literal;
import com.torneno.expr.lor.records.LiteralRecordFieldReference;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

public class FilterExpressionFactory {
  public FilterExpressionFactory() {
  }

  // A filter's field is a query info: relationship uuids, then the field uuid, joined by ".".
  public String getAsStoredForm(List<Filter<TypedValue>> filters, String recordTypeUuid) {
    StringJoiner list = new StringJoiner(", ", "{", "}");
    for (Filter<TypedValue> filter : filters) {
      List<String> path = new ArrayList<>(Arrays.asList(filter.getField().split("\\.")));
      String fieldUuid = path.remove(path.size() - 1);
      FilterOperator operator = filter.getOperator();
      StringBuilder sb = new StringBuilder("a!queryFilter(field: ")
          .append(new LiteralRecordFieldReference(recordTypeUuid, path, fieldUuid).asStoredForm())
          .append(", operator: ").append(new Literal(Value.valueOf(operator.getSymbol())).toString(false, false));
      if (operator != FilterOperator.IS_NULL && operator != FilterOperator.NOT_NULL) {
        sb.append(", value: ").append(literal(ServerAPI.typedValueToValue(filter.getValue())));
      }
      list.add(sb.append(')'));
    }
    return list.toString();
  }

  private static String literal(Value<?> value) {
    Object storage = value == null ? null : value.getRuntimeValue().getValue();
    if (storage == null || !storage.getClass().isArray()) {
      return value == null ? "null" : new Literal(value.getRuntimeValue()).toString(false, false);
    }
    StringJoiner items = new StringJoiner(", ", "{", "}");
    for (int i = 0; i < Array.getLength(storage); i++) {
      Object item = Array.get(storage, i);
      items.add(literal(item instanceof Variant ? ((Variant) item).getRuntimeValue() : Value.valueOf(null, item)));
    }
    return items.toString();
  }
}
