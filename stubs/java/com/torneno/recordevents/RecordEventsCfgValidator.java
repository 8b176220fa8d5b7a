// Stand-in for the platform: checks a record type's events configuration and names the first problem found.
package com.torneno.recordevents;

import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

import java.util.Optional;

public class RecordEventsCfgValidator {
  public RecordEventsCfgValidator() {
  }

  public enum ValidationCode {
  }

  @FunctionalInterface
  public interface RecordTypeResolver {
    SupportsReadOnlyReplicatedRecordType resolve(String recordTypeUuid) throws Exception;
  }

  public Optional<ValidationCode> validateWithAdminPrivileges(RecordTypeDefinition definition, RecordTypeResolver resolver) {
    if (definition.getRecordEventsCfgReadOnly() == null) {
      return Optional.empty();
    }
    throw new UnsupportedOperationException("RecordEventsCfgValidator.validateWithAdminPrivileges: not in the stand-in yet");
  }
}
