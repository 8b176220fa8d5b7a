// Stand-in for the platform: a read-only view of a record type's source configuration.
package com.torneno.record.sources;

import java.util.List;

public interface ReadOnlyRecordSource {
  String getUuid();

  String getSourceUuid();

  RecordSourceType getSourceType();

  RecordSourceSubType getSourceSubType();

  String getSourceFilterExpr();

  List<ReadOnlyRecordSourceField> getSourceFieldsReadOnly();

  List<ReadOnlyRecordSourceField> getCustomFieldsReadOnly();
}
