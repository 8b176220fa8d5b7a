// Stand-in for the platform: a record field whose source column is missing or of an incompatible type.
package com.torneno.record.sources.schema;

import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.Set;

public class SourceFieldMismatch {
  private final ReadOnlyRecordSourceField recordSourceField;
  private final SourceField sourceField;
  private final Set<SchemaMismatchType> mismatchTypes;

  public SourceFieldMismatch(ReadOnlyRecordSourceField recordSourceField, SourceField sourceField,
      Set<SchemaMismatchType> mismatchTypes) {
    this.recordSourceField = recordSourceField;
    this.sourceField = sourceField;
    this.mismatchTypes = mismatchTypes;
  }

  public ReadOnlyRecordSourceField getRecordSourceField() {
    return recordSourceField;
  }

  public SourceField getSourceField() {
    return sourceField;
  }

  public Set<SchemaMismatchType> getMismatchTypes() {
    return mismatchTypes;
  }
}
