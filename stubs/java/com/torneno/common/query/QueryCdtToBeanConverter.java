// Stand-in for the platform: turns query CDT values into query filter beans.
package com.torneno.common.query;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.util.TypedValues;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class QueryCdtToBeanConverter<T> {
  /** Null items are skipped. */
  public List<Filter<T>> convertToFilterBeanList(TypedValue filters, Function<TypedValue, Filter<T>> toFilter) {
    return TypedValues.items(filters).stream().filter(item -> item.getValue() != null).map(toFilter)
        .collect(Collectors.toList());
  }
}
