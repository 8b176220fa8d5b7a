// Stand-in for the platform: how a synced record type differs from the live schema of its source.
package com.torneno.record.sources.schema;

import java.util.List;

public class SourceFieldDifferences {
  private final List<SourceField> unmappedSourceFields;
  private final List<SourceFieldMismatch> sourceFieldMismatches;
  private final List<SourceFilterMismatch> sourceFilterMismatches;

  public SourceFieldDifferences(List<SourceField> unmappedSourceFields, List<SourceFieldMismatch> sourceFieldMismatches,
      List<SourceFilterMismatch> sourceFilterMismatches) {
    this.unmappedSourceFields = unmappedSourceFields;
    this.sourceFieldMismatches = sourceFieldMismatches;
    this.sourceFilterMismatches = sourceFilterMismatches;
  }

  public List<SourceField> getUnmappedSourceFields() {
    return unmappedSourceFields;
  }

  public List<SourceFieldMismatch> getSourceFieldMismatches() {
    return sourceFieldMismatches;
  }

  public List<SourceFilterMismatch> getSourceFilterMismatches() {
    return sourceFilterMismatches;
  }
}
