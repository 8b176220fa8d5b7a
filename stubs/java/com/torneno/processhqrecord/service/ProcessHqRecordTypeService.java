// Stand-in for the platform: finds the record types made available to process HQ (self-service analytics).
package com.torneno.processhqrecord.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeEnabledFeatures;
import com.torneno.record.service.RecordTypeDefinitionService;

public class ProcessHqRecordTypeService {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public ProcessHqRecordTypeService(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  public RecordTypeDefinition getRecordTypeByRootRecordTypeUuid(String rootRecordTypeUuid)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    RecordTypeDefinition definition = recordTypeDefinitionService.getByUuid(rootRecordTypeUuid);
    return RecordTypeEnabledFeatures.isFeatureEnabled(definition.getEnabledFeatures(), RecordTypeEnabledFeatures.PROCESS_HQ_BITMASK)
        ? definition : null;
  }
}
