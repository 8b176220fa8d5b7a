// Stand-in for the platform: which side of a relationship gets its join field written when related records are saved.
package com.torneno.record.relatedrecords;

public enum UpdateBehavior {
  NONE, SOURCE_HOLDS_KEY, TARGET_HOLDS_KEY;

  // One-to-many needs the source to join on its record id unless unique-key relationships are supported.
  public static UpdateBehavior defaultForRelationshipType(RelationshipType relationshipType, String sourceFieldUuid,
      String sourceRecordIdFieldUuid, boolean isUniqueKeyRelationshipSupported) {
    boolean joinsOnRecordId = sourceFieldUuid != null && sourceFieldUuid.equals(sourceRecordIdFieldUuid);
    return switch (relationshipType) {
      case MANY_TO_ONE -> SOURCE_HOLDS_KEY;
      case ONE_TO_MANY -> joinsOnRecordId || isUniqueKeyRelationshipSupported ? TARGET_HOLDS_KEY : NONE;
      case ONE_TO_ONE -> joinsOnRecordId ? TARGET_HOLDS_KEY : SOURCE_HOLDS_KEY;
    };
  }
}
