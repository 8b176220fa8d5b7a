// Stand-in for the platform: the custom field values computed for one row, with warnings by custom field uuid.
package com.torneno.record.customfields;

import java.util.List;
import java.util.Map;

public class CustomFieldEvaluationResult {
  private final List<CustomFieldAndResult> customFieldAndResults;
  private final Map<String, CustomFieldEvaluationWarning> customFieldUuidToEvaluationWarning;

  public CustomFieldEvaluationResult(List<CustomFieldAndResult> customFieldAndResults,
      Map<String, CustomFieldEvaluationWarning> customFieldUuidToEvaluationWarning) {
    this.customFieldAndResults = customFieldAndResults;
    this.customFieldUuidToEvaluationWarning = customFieldUuidToEvaluationWarning;
  }

  public List<CustomFieldAndResult> getCustomFieldAndResults() {
    return customFieldAndResults;
  }

  public Map<String, CustomFieldEvaluationWarning> getCustomFieldUuidToEvaluationWarning() {
    return customFieldUuidToEvaluationWarning;
  }
}
