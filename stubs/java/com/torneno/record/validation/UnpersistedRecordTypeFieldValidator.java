// Stand-in for the platform: field validation that prefers an unsaved record type over the stored one.
package com.torneno.record.validation;

import com.torneno.record.domain.AbstractRecordType;

public class UnpersistedRecordTypeFieldValidator {
  private final RecordTypeFieldValidator recordTypeFieldValidator;

  public UnpersistedRecordTypeFieldValidator(RecordTypeFieldValidator recordTypeFieldValidator) {
    this.recordTypeFieldValidator = recordTypeFieldValidator;
  }

  public boolean isFieldValid(String baseRecordTypeUuid, String queryInfo) {
    return recordTypeFieldValidator.isFieldValid(baseRecordTypeUuid, queryInfo);
  }

  public boolean isFieldValid(String baseRecordTypeUuid, String queryInfo, AbstractRecordType unpersistedRecordType) {
    if (unpersistedRecordType != null && unpersistedRecordType.getUuid().equals(baseRecordTypeUuid)) {
      return recordTypeFieldValidator.isFieldValid(unpersistedRecordType, queryInfo);
    }
    return isFieldValid(baseRecordTypeUuid, queryInfo);
  }

  public boolean isFieldPropertiesValid(String baseRecordTypeUuid, String queryInfo, String recordFieldPropertiesUuid) {
    throw new UnsupportedOperationException("UnpersistedRecordTypeFieldValidator.isFieldPropertiesValid: not in the stand-in yet");
  }
}
