// Stand-in for the platform: a query filter CDT (field, operator symbol, value) read as a filter bean.
package com.torneno.type.cdt;

import com.torneno.common.query.Filter;
import com.torneno.common.query.FilterOperator;
import com.torneno.core.expr.portable.Type;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Arrays;

import javax.xml.namespace.QName;

public class QueryFilter extends AbstractCdt implements Filter<TypedValue> {
  private static final QName QNAME = new QName("urn:torneno:types:system", "QueryFilter");

  static {
    Type.defineCdt(QNAME, new String[] {"field", "operator", "value"},
        new QName[] {Type.STRING.getQName(), Type.STRING.getQName(), Type.VARIANT.getQName()});
  }

  public QueryFilter(TypedValue typedValue, TypeService typeService) {
    super(QNAME, typedValue);
  }

  @Override
  public String getField() {
    return get("field", Type.STRING);
  }

  @Override
  public FilterOperator getOperator() {
    String symbol = get("operator", Type.STRING);
    return symbol == null ? null : Arrays.stream(FilterOperator.values()).filter(o -> o.getSymbol().equalsIgnoreCase(symbol))
        .findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown query filter operator [" + symbol + "]"));
  }

  @Override
  public TypedValue getValue() {
    return ServerAPI.valueToTypedValue(field("value"));
  }
}
