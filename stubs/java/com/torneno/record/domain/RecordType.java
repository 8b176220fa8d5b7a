// Stand-in for the platform: a record type with a mutable working list of its relationships.
package com.torneno.record.domain;

import com.torneno.record.entities.RecordRelationshipCfg;
import com.torneno.record.fields.RecordTypeFieldSupplier;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;

import java.util.ArrayList;
import java.util.List;

public class RecordType extends AbstractRecordType {
  private List<RecordRelationshipCfg> recordRelationshipCfgs;

  public RecordType(RecordTypeDefinition definition, RecordTypeFieldSupplier fieldSupplier) {
    super(definition, fieldSupplier);
  }

  public List<RecordRelationshipCfg> getRecordRelationshipCfgs() {
    if (recordRelationshipCfgs == null) {
      recordRelationshipCfgs = new ArrayList<>();
      for (ReadOnlyRecordRelationship relationship : getDefinition().getRecordRelationshipCfgsReadOnly()) {
        recordRelationshipCfgs.add(new RecordRelationshipCfg(relationship));
      }
    }
    return recordRelationshipCfgs;
  }

  public String getPrimaryKeyFieldUuid() {
    return getFieldSupplier().getIdentifierFieldUuid();
  }

  public String getIdentifierFieldName() {
    return getFieldSupplier().getIdentifierFieldName();
  }

  public boolean getIsReplicaEnabled() {
    return getDefinition().getIsReplicaEnabled();
  }

  public ReadOnlyRecordTypeDefinition getReadOnlyRecordTypeDefinition() {
    return getDefinition();
  }
}
