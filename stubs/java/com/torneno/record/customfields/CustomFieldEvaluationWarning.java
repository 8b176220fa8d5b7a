// Stand-in for the platform: a problem met while evaluating one custom field.
package com.torneno.record.customfields;

import com.torneno.core.expr.AppianScriptContext;

public class CustomFieldEvaluationWarning {
  private final String message;

  public CustomFieldEvaluationWarning(String message) {
    this.message = message;
  }

  public String getLocalizedMessage(AppianScriptContext context) {
    return message;
  }
}
