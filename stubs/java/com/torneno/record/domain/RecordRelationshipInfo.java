// Stand-in for the platform: one resolved hop of a relationship path (the relationship and its target).
package com.torneno.record.domain;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;

public class RecordRelationshipInfo {
  private final ReadOnlyRecordRelationship recordRelationship;
  private final SupportsReplicatedRecordType targetRecordType;

  public RecordRelationshipInfo(ReadOnlyRecordRelationship recordRelationship, SupportsReplicatedRecordType targetRecordType) {
    this.recordRelationship = recordRelationship;
    this.targetRecordType = targetRecordType;
  }

  public ReadOnlyRecordRelationship getRecordRelationship() {
    return recordRelationship;
  }

  public SupportsReplicatedRecordType getTargetRecordType() {
    return targetRecordType;
  }
}
