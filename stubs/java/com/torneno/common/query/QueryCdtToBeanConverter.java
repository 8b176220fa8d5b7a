// Stand-in for the platform: turns query CDT values into query filter beans.
package com.torneno.common.query;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class QueryCdtToBeanConverter<T> {
  public List<Filter<T>> convertToFilterBeanList(TypedValue filters, java.util.function.Function<TypedValue, Filter<T>> toFilter) {
    List<Filter<T>> beans = new ArrayList<>();
    Object value = filters == null ? null : filters.getValue();
    if (value == null) {
      return beans;
    }
    Type<?> type = Type.getType(filters.getTypeId());
    boolean list = type != null ? type.isListType() : value instanceof Object[];
    Object[] items = list ? (Object[]) value : new Object[] {value};
    Long itemTypeId = list && type != null ? type.getTypeOf().getTypeId() : filters.getTypeId();
    for (Object item : items) {
      if (item != null) {
        beans.add(toFilter.apply(item instanceof TypedValue ? (TypedValue) item : new TypedValue(itemTypeId, item)));
      }
    }
    return beans;
  }
}
