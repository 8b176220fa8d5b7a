// Stand-in for the platform: a record type seen through its uuid and its definition.
package com.torneno.record.domain;

public interface ReadOnlyRecordTypeSummary {
  String getUuid();

  RecordTypeDefinition getDefinition();
}
