// Stand-in for the platform: checks that a relationship joins existing fields of the same type on two record types.
package com.torneno.record.relatedrecords.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.resolve.RecordTypeResolver;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.List;

public class RecordRelationshipValidationService {
  private final RecordTypeResolver recordTypeResolver;

  public RecordRelationshipValidationService(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    this.recordTypeResolver = new RecordTypeResolver(recordTypeDefinitionService, recordTypeFactory);
  }

  // Valid when the target is a readable synced record type and both join fields exist with one type.
  public boolean isValidRelationship(ReadOnlyRecordTypeDefinition sourceRecordType, String targetRecordTypeUuid,
      ReadOnlyRecordRelationship relationship) {
    ReadOnlyRecordSourceField sourceField = findField(sourceRecordType.getRecordFieldsReadOnly(), relationship.getSourceRecordTypeFieldUuid());
    if (relationship.getRelationshipType() == null || sourceField == null) {
      return false;
    }
    RecordTypeDefinition target;
    try {
      target = recordTypeResolver.getResolvedRecordType(targetRecordTypeUuid).getDefinition();
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      return false;
    }
    ReadOnlyRecordSourceField targetField = findField(target.getRecordFieldsReadOnly(), relationship.getTargetRecordTypeFieldUuid());
    return target.getIsReplicaEnabled() && targetField != null && sourceField.getType() != null
        && sourceField.getType().equals(targetField.getType());
  }

  private static ReadOnlyRecordSourceField findField(List<ReadOnlyRecordSourceField> fields, String uuid) {
    return uuid == null ? null : fields.stream().filter(f -> uuid.equals(f.getUuid())).findFirst().orElse(null);
  }
}
