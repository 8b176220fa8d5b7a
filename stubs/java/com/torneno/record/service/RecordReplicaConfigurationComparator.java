// Stand-in for the platform: tells whether a record type's replica still matches the persisted configuration.
package com.torneno.record.service;

import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.List;
import java.util.Objects;

public class RecordReplicaConfigurationComparator {
  public boolean isReplicaConfigurationCurrent(RecordTypeDefinition recordType, RecordTypeDefinition persistedRecordType) {
    if (recordType.getIsReplicaEnabled() != persistedRecordType.getIsReplicaEnabled()) {
      return false;
    }
    ReadOnlyRecordSource source = recordType.getReadOnlyRecordSource();
    ReadOnlyRecordSource persistedSource = persistedRecordType.getReadOnlyRecordSource();
    if (source == null || persistedSource == null) {
      return source == persistedSource;
    }
    if (source.getSourceType() != persistedSource.getSourceType() || source.getSourceSubType() != persistedSource.getSourceSubType()
        || !Objects.equals(source.getSourceUuid(), persistedSource.getSourceUuid())
        || !Objects.equals(source.getSourceFilterExpr(), persistedSource.getSourceFilterExpr())) {
      return false;
    }
    List<ReadOnlyRecordSourceField> fields = recordType.getRecordFieldsReadOnly();
    List<ReadOnlyRecordSourceField> persistedFields = persistedRecordType.getRecordFieldsReadOnly();
    if (fields.size() != persistedFields.size()) {
      return false;
    }
    for (int i = 0; i < fields.size(); i++) {
      if (!isSameReplicaField(fields.get(i), persistedFields.get(i))) {
        return false;
      }
    }
    return true;
  }

  private static boolean isSameReplicaField(ReadOnlyRecordSourceField field, ReadOnlyRecordSourceField persistedField) {
    return Objects.equals(field.getUuid(), persistedField.getUuid())
        && Objects.equals(field.getFieldName(), persistedField.getFieldName())
        && Objects.equals(field.getType(), persistedField.getType())
        && Objects.equals(field.getSourceFieldName(), persistedField.getSourceFieldName())
        && field.getIsRecordId() == persistedField.getIsRecordId()
        && field.getIsUnique() == persistedField.getIsUnique()
        && field.getIsCustomField() == persistedField.getIsCustomField()
        && field.getFieldCalculationType() == persistedField.getFieldCalculationType();
  }
}
