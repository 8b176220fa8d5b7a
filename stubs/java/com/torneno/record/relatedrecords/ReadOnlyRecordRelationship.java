// Stand-in for the platform: read-only view of a relationship between two record types.
package com.torneno.record.relatedrecords;

public interface ReadOnlyRecordRelationship {
  String getUuid();

  String getRelationshipName();

  RelationshipType getRelationshipType();

  Long getSourceRecordTypeId();

  String getSourceRecordTypeFieldUuid();

  String getTargetRecordTypeUuid();

  String getTargetRecordTypeFieldUuid();
}
