// Stand-in for the platform: reads record types from the store and follows relationship paths from them.
package com.torneno.record.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.RecordRelationshipInfo;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.exception.InvalidRelationshipException;
import com.torneno.record.relatedrecords.exception.InvalidTargetRecordTypeException;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;

import java.util.List;

public class RecordTypeFacade {
  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final RecordTypeFactory recordTypeFactory;
  private final RelationshipServiceFactory relationshipServiceFactory;

  public RecordTypeFacade(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory,
      RelationshipServiceFactory relationshipServiceFactory) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.recordTypeFactory = recordTypeFactory;
    this.relationshipServiceFactory = relationshipServiceFactory;
  }

  public AbstractRecordType getRecordTypeByUuid_readOnly(String recordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    return recordTypeFactory.getRecordTypeReadOnly(recordTypeDefinitionService.getByUuid(recordTypeUuid));
  }

  public SupportsReadOnlyReplicatedRecordType getTerminalRecordType(AbstractRecordType recordType, List<String> relationshipPath)
      throws InvalidTargetRecordTypeException, InvalidRelationshipException {
    if (relationshipPath == null || relationshipPath.isEmpty()) {
      return recordType.getDefinition();
    }
    List<RecordRelationshipInfo> infos = relationshipServiceFactory.get().getRelationshipInfoPath(relationshipPath, recordType.getDefinition());
    return infos.get(infos.size() - 1).getTargetRecordType();
  }
}
