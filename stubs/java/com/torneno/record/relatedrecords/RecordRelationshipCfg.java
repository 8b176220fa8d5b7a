// Stand-in for the platform: a stored relationship of a record type definition.
package com.torneno.record.relatedrecords;

public class RecordRelationshipCfg implements ReadOnlyRecordRelationship {
  private final String uuid;
  private final String relationshipName;
  private final RelationshipType relationshipType;
  private final Long sourceRecordTypeId;
  private final String sourceRecordTypeFieldUuid;
  private final String targetRecordTypeUuid;
  private final String targetRecordTypeFieldUuid;

  public RecordRelationshipCfg(ReadOnlyRecordRelationship other) {
    this.uuid = other.getUuid();
    this.relationshipName = other.getRelationshipName();
    this.relationshipType = other.getRelationshipType();
    this.sourceRecordTypeId = other.getSourceRecordTypeId();
    this.sourceRecordTypeFieldUuid = other.getSourceRecordTypeFieldUuid();
    this.targetRecordTypeUuid = other.getTargetRecordTypeUuid();
    this.targetRecordTypeFieldUuid = other.getTargetRecordTypeFieldUuid();
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getRelationshipName() {
    return relationshipName;
  }

  @Override
  public RelationshipType getRelationshipType() {
    return relationshipType;
  }

  @Override
  public Long getSourceRecordTypeId() {
    return sourceRecordTypeId;
  }

  @Override
  public String getSourceRecordTypeFieldUuid() {
    return sourceRecordTypeFieldUuid;
  }

  @Override
  public String getTargetRecordTypeUuid() {
    return targetRecordTypeUuid;
  }

  @Override
  public String getTargetRecordTypeFieldUuid() {
    return targetRecordTypeFieldUuid;
  }
}
