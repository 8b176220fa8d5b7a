// Stand-in for the platform: a stored relationship of a record type definition.
package com.torneno.record.relatedrecords;

public class RecordRelationshipCfg extends com.torneno.record.entities.RecordRelationshipCfg {
  public RecordRelationshipCfg(ReadOnlyRecordRelationship other) {
    super(other);
  }
}
