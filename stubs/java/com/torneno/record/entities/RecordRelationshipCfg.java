// Stand-in for the platform: an editable relationship of a record type.
package com.torneno.record.entities;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.relatedrecords.UpdateBehavior;
import com.torneno.type.cdt.DesignerDtoRecordRelationshipCfg;

public class RecordRelationshipCfg implements ReadOnlyRecordRelationship {
  private String uuid;
  private String relationshipName;
  private RelationshipType relationshipType;
  private Long sourceRecordTypeId;
  private String sourceRecordTypeFieldUuid;
  private String targetRecordTypeUuid;
  private String targetRecordTypeFieldUuid;
  private UpdateBehavior updateBehavior;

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
    Record record = dto.toValue().getValue();
    this.uuid = (String) record.get("uuid");
    this.relationshipName = (String) record.get("name");
    String relationshipTypeText = (String) record.get("relationshipType");
    this.relationshipType = relationshipTypeText == null ? null : RelationshipType.fromText(relationshipTypeText);
    Integer sourceId = (Integer) record.get("sourceRecordTypeId");
    this.sourceRecordTypeId = sourceId == null ? null : sourceId.longValue();
    this.sourceRecordTypeFieldUuid = (String) record.get("sourceRecordTypeFieldUuid");
    this.targetRecordTypeUuid = (String) record.get("targetRecordTypeUuid");
    this.targetRecordTypeFieldUuid = (String) record.get("targetRecordTypeFieldUuid");
  }

  public RecordRelationshipCfg(ImmutableDictionary dictionary) {
    this.uuid = text(dictionary, "uuid");
    this.relationshipName = text(dictionary, "name");
    String relationshipTypeText = text(dictionary, "relationshipType");
    this.relationshipType = relationshipTypeText == null ? null : RelationshipType.fromText(relationshipTypeText);
    this.sourceRecordTypeFieldUuid = text(dictionary, "sourceRecordTypeFieldUuid");
    this.targetRecordTypeUuid = text(dictionary, "targetRecordTypeUuid");
    this.targetRecordTypeFieldUuid = text(dictionary, "targetRecordTypeFieldUuid");
  }

  private static String text(ImmutableDictionary dictionary, String key) {
    Value<?> value = dictionary.get(key);
    return value == null || value.isNull() ? null : value.getValue().toString();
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

  public void setUpdateBehavior(UpdateBehavior updateBehavior) {
    this.updateBehavior = updateBehavior;
  }
}
