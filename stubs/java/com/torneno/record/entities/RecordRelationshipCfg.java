// Stand-in for the platform: an editable relationship of a record type.
package com.torneno.record.entities;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.relatedrecords.UpdateBehavior;
import com.torneno.type.cdt.DesignerDtoRecordRelationshipCfg;

import java.util.function.Function;

public class RecordRelationshipCfg implements ReadOnlyRecordRelationship {
  private String uuid;
  private String relationshipName;
  private RelationshipType relationshipType;
  private Long sourceRecordTypeId;
  private String sourceRecordTypeFieldUuid;
  private String targetRecordTypeUuid;
  private String targetRecordTypeFieldUuid;

  public RecordRelationshipCfg() {
  }

  public RecordRelationshipCfg(ReadOnlyRecordRelationship other) {
    this.uuid = other.getUuid();
    this.relationshipName = other.getRelationshipName();
    this.relationshipType = other.getRelationshipType();
    this.sourceRecordTypeId = other.getSourceRecordTypeId();
    this.sourceRecordTypeFieldUuid = other.getSourceRecordTypeFieldUuid();
    this.targetRecordTypeUuid = other.getTargetRecordTypeUuid();
    this.targetRecordTypeFieldUuid = other.getTargetRecordTypeFieldUuid();
  }

  public RecordRelationshipCfg(DesignerDtoRecordRelationshipCfg dto) {
    this(dto.toValue().getValue()::get);
  }

  public RecordRelationshipCfg(ImmutableDictionary dictionary) {
    this(dictionary::getAtKey);
  }

  private RecordRelationshipCfg(Function<String, Object> field) {
    this.uuid = (String) field.apply("uuid");
    this.relationshipName = (String) field.apply("name");
    String relationshipTypeText = (String) field.apply("relationshipType");
    this.relationshipType = relationshipTypeText == null ? null : RelationshipType.fromText(relationshipTypeText);
    Integer sourceId = (Integer) field.apply("sourceRecordTypeId");
    this.sourceRecordTypeId = sourceId == null ? null : sourceId.longValue();
    this.sourceRecordTypeFieldUuid = (String) field.apply("sourceRecordTypeFieldUuid");
    this.targetRecordTypeUuid = (String) field.apply("targetRecordTypeUuid");
    this.targetRecordTypeFieldUuid = (String) field.apply("targetRecordTypeFieldUuid");
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String getRelationshipName() {
    return relationshipName;
  }

  public void setRelationshipName(String relationshipName) {
    this.relationshipName = relationshipName;
  }

  @Override
  public RelationshipType getRelationshipType() {
    return relationshipType;
  }

  public void setRelationshipType(RelationshipType relationshipType) {
    this.relationshipType = relationshipType;
  }

  @Override
  public Long getSourceRecordTypeId() {
    return sourceRecordTypeId;
  }

  @Override
  public String getSourceRecordTypeFieldUuid() {
    return sourceRecordTypeFieldUuid;
  }

  public void setSourceRecordTypeFieldUuid(String sourceRecordTypeFieldUuid) {
    this.sourceRecordTypeFieldUuid = sourceRecordTypeFieldUuid;
  }

  @Override
  public String getTargetRecordTypeUuid() {
    return targetRecordTypeUuid;
  }

  public void setTargetRecordTypeUuid(String targetRecordTypeUuid) {
    this.targetRecordTypeUuid = targetRecordTypeUuid;
  }

  @Override
  public String getTargetRecordTypeFieldUuid() {
    return targetRecordTypeFieldUuid;
  }

  public void setTargetRecordTypeFieldUuid(String targetRecordTypeFieldUuid) {
    this.targetRecordTypeFieldUuid = targetRecordTypeFieldUuid;
  }

  // Nothing reads the update behavior, so it is not kept.
  public void setUpdateBehavior(UpdateBehavior updateBehavior) {
  }
}
