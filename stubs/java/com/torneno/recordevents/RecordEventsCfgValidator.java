// Stand-in for the platform: checks a record type's events configuration and names the first problem found.
package com.torneno.recordevents;

import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.Optional;
import java.util.stream.Stream;

public class RecordEventsCfgValidator {
  public enum ValidationCode {
    EVENT_RECORD_TYPE_NOT_FOUND, EVENT_FIELD_NOT_FOUND
  }

  @FunctionalInterface
  public interface RecordTypeResolver {
    SupportsReadOnlyReplicatedRecordType resolve(String recordTypeUuid) throws Exception;
  }

  public Optional<ValidationCode> validateWithAdminPrivileges(RecordTypeDefinition definition, RecordTypeResolver resolver) {
    ReadOnlyRecordEventsCfg cfg = definition.getRecordEventsCfgReadOnly();
    if (cfg == null) {
      return Optional.empty();
    }
    return SpringSecurityContextHelper.runAsAdmin(() -> validate(cfg, resolver));
  }

  private static Optional<ValidationCode> validate(ReadOnlyRecordEventsCfg cfg, RecordTypeResolver resolver) {
    SupportsReadOnlyReplicatedRecordType eventRecordType = resolve(resolver, cfg.getEventRecordTypeUuid());
    if (eventRecordType == null) {
      return Optional.of(ValidationCode.EVENT_RECORD_TYPE_NOT_FOUND);
    }
    boolean fieldMissing = Stream.of(cfg.getEventAutomationIdentifierFieldUuid(), cfg.getEventCommentFieldUuid())
        .filter(uuid -> uuid != null && !uuid.isEmpty())
        .anyMatch(uuid -> eventRecordType.getRecordFieldsReadOnly().stream().map(ReadOnlyRecordSourceField::getUuid).noneMatch(uuid::equals));
    return fieldMissing ? Optional.of(ValidationCode.EVENT_FIELD_NOT_FOUND) : Optional.empty();
  }

  private static SupportsReadOnlyReplicatedRecordType resolve(RecordTypeResolver resolver, String recordTypeUuid) {
    try {
      return recordTypeUuid == null ? null : resolver.resolve(recordTypeUuid);
    } catch (Exception e) {
      return null;
    }
  }
}
