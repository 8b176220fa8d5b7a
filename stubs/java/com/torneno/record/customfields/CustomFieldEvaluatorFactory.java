// Stand-in for the platform: builds the evaluator of a record type's custom fields over source rows.
package com.torneno.record.customfields;

import com.torneno.record.sources.ReadOnlyRecordSource;

public class CustomFieldEvaluatorFactory {
  public CustomFieldEvaluator buildEvaluator(String recordTypeUuid, ReadOnlyRecordSource recordSource) {
    throw new UnsupportedOperationException("CustomFieldEvaluatorFactory.buildEvaluator: not in the stand-in yet");
  }
}
