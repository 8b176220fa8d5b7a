// Stand-in for the platform: tells whether the current user is a data steward of a record type (its "dataStewards" role; none set: everyone).
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.service.RecordTypeDefinitionService;

public class DataStewardAccessValidator {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public DataStewardAccessValidator(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  public boolean isCurrentUserDataStewardOfRecordType(Long recordTypeId) {
    try {
      return RecordTypeDefinitionService.isCurrentUserInRole(recordTypeDefinitionService.get(recordTypeId), "dataStewards");
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      return false;
    }
  }
}
