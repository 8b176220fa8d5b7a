// Stand-in for the platform: tells whether the current user is a data steward of a record type (its "dataStewards" role; none set: everyone).
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.Set;

public class DataStewardAccessValidator {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public DataStewardAccessValidator(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  /** False for a record type that cannot be read. */
  public boolean isCurrentUserDataStewardOfRecordType(Long recordTypeId) {
    try {
      Set<String> stewards = recordTypeDefinitionService.get(recordTypeId).getRoleMap().get("dataStewards");
      String user = SpringSecurityContextHelper.getCurrentUser();
      return stewards == null || user != null && stewards.contains(user);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      return false;
    }
  }
}
