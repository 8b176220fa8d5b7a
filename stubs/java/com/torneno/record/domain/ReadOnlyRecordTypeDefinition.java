// Stand-in for the platform: read-only view of a stored record type definition.
package com.torneno.record.domain;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.List;

public interface ReadOnlyRecordTypeDefinition {
  String getUuid();

  Long getId();

  String getName();

  boolean getIsReplicaEnabled();

  List<ReadOnlyRecordSourceField> getRecordFieldsReadOnly();

  List<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly();

  ReadOnlyRecordSourceField getRecordIdSourceField();

  ReadOnlyRecordSource getSourceConfiguration();

  ReadOnlyRecordSource getReadOnlyRecordSource();
}
