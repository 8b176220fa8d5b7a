// Stand-in for the platform: tells whether a field query info resolves on a record type.
package com.torneno.record.validation;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.exception.InvalidRelationshipException;
import com.torneno.record.relatedrecords.exception.InvalidTargetRecordTypeException;
import com.torneno.record.service.RecordTypeFacade;

import java.util.Arrays;
import java.util.List;

public class RecordTypeFieldValidator {
  private final RecordTypeFacade recordTypeFacade;

  public RecordTypeFieldValidator(RecordTypeFacade recordTypeFacade) {
    this.recordTypeFacade = recordTypeFacade;
  }

  public boolean isFieldValid(AbstractRecordType recordType, String queryInfo) {
    if (recordType == null || queryInfo == null || queryInfo.isEmpty()) {
      return false;
    }
    List<String> parts = Arrays.asList(queryInfo.split("\\."));
    SupportsReadOnlyReplicatedRecordType terminal;
    try {
      terminal = recordTypeFacade.getTerminalRecordType(recordType, parts.subList(0, parts.size() - 1));
    } catch (InvalidTargetRecordTypeException | InvalidRelationshipException e) {
      return false;
    }
    String fieldUuid = parts.get(parts.size() - 1);
    return terminal != null && terminal.getRecordFieldsReadOnly().stream().anyMatch(field -> fieldUuid.equals(field.getUuid()));
  }

  public boolean isFieldValid(String recordTypeUuid, String queryInfo) {
    try {
      return isFieldValid(recordTypeFacade.getRecordTypeByUuid_readOnly(recordTypeUuid), queryInfo);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      return false;
    }
  }
}
