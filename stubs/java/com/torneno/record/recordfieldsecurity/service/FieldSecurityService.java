// Stand-in for the platform: decides whether the logged-in user may see a record field.
package com.torneno.record.recordfieldsecurity.service;

import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

public class FieldSecurityService {
  private final boolean validatePrecedentQueryTimeCustomFields;

  public FieldSecurityService(boolean validatePrecedentQueryTimeCustomFields) {
    this.validatePrecedentQueryTimeCustomFields = validatePrecedentQueryTimeCustomFields;
  }

  /** The stand-in model has no field-level security configurations, so a field of the record type is visible. */
  public boolean isFieldVisibleForLoggedInUser(RecordTypeDefinition recordTypeDefinition, ReadOnlyRecordSourceField field) {
    return true;
  }
}
