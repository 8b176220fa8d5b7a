// Stand-in for the platform: tells whether a field query info resolves on a record type.
package com.torneno.record.validation;

import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.service.RecordTypeFacade;

public class RecordTypeFieldValidator {
  private final RecordTypeFacade recordTypeFacade;

  public RecordTypeFieldValidator(RecordTypeFacade recordTypeFacade) {
    this.recordTypeFacade = recordTypeFacade;
  }

  public boolean isFieldValid(AbstractRecordType recordType, String queryInfo) {
    throw new UnsupportedOperationException("RecordTypeFieldValidator.isFieldValid: not in the stand-in yet");
  }

  public boolean isFieldValid(String recordTypeUuid, String queryInfo) {
    throw new UnsupportedOperationException("RecordTypeFieldValidator.isFieldValid: not in the stand-in yet");
  }
}
