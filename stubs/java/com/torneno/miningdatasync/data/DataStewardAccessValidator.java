// Stand-in for the platform: tells whether the current user is a data steward of a record type.
package com.torneno.miningdatasync.data;

public class DataStewardAccessValidator {
  public DataStewardAccessValidator() {
  }

  public boolean isCurrentUserDataStewardOfRecordType(Long recordTypeId) {
    throw new UnsupportedOperationException("DataStewardAccessValidator.isCurrentUserDataStewardOfRecordType: not in the stand-in yet");
  }
}
