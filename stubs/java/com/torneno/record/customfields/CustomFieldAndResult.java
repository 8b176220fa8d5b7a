// Stand-in for the platform: a custom field together with the value it evaluated to.
package com.torneno.record.customfields;

import com.torneno.core.expr.portable.Value;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

public class CustomFieldAndResult {
  private final ReadOnlyRecordSourceField customField;
  private final Value<?> resultValue;

  public CustomFieldAndResult(ReadOnlyRecordSourceField customField, Value<?> resultValue) {
    this.customField = customField;
    this.resultValue = resultValue;
  }

  public ReadOnlyRecordSourceField getCustomField() {
    return customField;
  }

  public Value<?> getResultValue() {
    return resultValue;
  }
}
