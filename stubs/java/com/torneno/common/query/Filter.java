// Stand-in for the platform: one query filter condition (field, operator, value).
package com.torneno.common.query;

public interface Filter<T> extends ReadOnlyFilter {
  FilterOperator getOperator();

  T getValue();
}
