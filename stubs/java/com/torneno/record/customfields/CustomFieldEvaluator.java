// Stand-in for the platform: evaluates a record type's custom fields for one source row.
package com.torneno.record.customfields;

import java.util.Map;

public interface CustomFieldEvaluator {
  CustomFieldEvaluationResult evaluateForRow(Map<String, Object> row);
}
