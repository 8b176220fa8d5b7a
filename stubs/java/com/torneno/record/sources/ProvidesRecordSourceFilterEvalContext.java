// Stand-in for the platform: builds the script context in which a record source filter is evaluated.
package com.torneno.record.sources;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

public class ProvidesRecordSourceFilterEvalContext {
  // Source filters name their columns as text, so nothing of the record type is bound.
  public AppianScriptContext getAppianScriptContextWithRecordTypeBinding(SupportsReadOnlyReplicatedRecordType recordType) {
    return AppianScriptContextBuilder.init().build();
  }
}
