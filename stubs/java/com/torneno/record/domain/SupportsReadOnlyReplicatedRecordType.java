// Stand-in for the platform: read-only view of a record type as used by relationship and sync code.
package com.torneno.record.domain;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordlevelsecurity.ReadOnlyRecordLevelSecurity;
import com.google.common.collect.ImmutableList;

import java.util.List;

public interface SupportsReadOnlyReplicatedRecordType {
  String getUuid();

  Long getId();

  List<ReadOnlyRecordSourceField> getRecordFieldsReadOnly();

  List<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly();

  ImmutableList<ReadOnlyRecordLevelSecurity> getRecordLevelSecurityCfgsReadOnly();
}
