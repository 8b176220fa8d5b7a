// Stand-in for the platform: builds the script context in which a record source filter is evaluated.
package com.torneno.record.sources;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

public class ProvidesRecordSourceFilterEvalContext {
  public AppianScriptContext getAppianScriptContextWithRecordTypeBinding(SupportsReadOnlyReplicatedRecordType recordType) {
    throw new UnsupportedOperationException("ProvidesRecordSourceFilterEvalContext.getAppianScriptContextWithRecordTypeBinding: not in the stand-in yet");
  }
}
