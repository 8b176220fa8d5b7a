// Stand-in for the platform: resolves a record type uuid to a record type from the definition store.
package com.torneno.record.domain.resolve;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordTypeDefinitionService;

public class RecordTypeResolver {
  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final RecordTypeFactory recordTypeFactory;

  public RecordTypeResolver(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.recordTypeFactory = recordTypeFactory;
  }

  public RecordType getResolvedRecordType(String recordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    return recordTypeFactory.getRecordType(recordTypeDefinitionService.getByUuid(recordTypeUuid));
  }
}
