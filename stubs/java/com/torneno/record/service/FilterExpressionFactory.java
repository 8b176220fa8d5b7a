// Stand-in for the platform: writes record filters as a stored-form expression.
package com.torneno.record.service;

import com.torneno.common.query.Filter;
import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public class FilterExpressionFactory {
  public FilterExpressionFactory() {
  }

  public String getAsStoredForm(List<Filter<TypedValue>> filters, String recordTypeUuid) {
    throw new UnsupportedOperationException("FilterExpressionFactory.getAsStoredForm: not in the stand-in yet");
  }
}
