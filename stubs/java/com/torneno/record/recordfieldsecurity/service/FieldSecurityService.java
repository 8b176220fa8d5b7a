// Stand-in for the platform: decides whether the logged-in user may see a record field, from the field security of the definition.
package com.torneno.record.recordfieldsecurity.service;

import com.torneno.core.expr.portable.cdt.RecordFieldCalculationType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.entities.RecordSourceFieldCfg;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.security.auth.SpringSecurityContextHelper;

public class FieldSecurityService {
  private final boolean validatePrecedentQueryTimeCustomFields;

  public FieldSecurityService(boolean validatePrecedentQueryTimeCustomFields) {
    this.validatePrecedentQueryTimeCustomFields = validatePrecedentQueryTimeCustomFields;
  }

  /** A secured field is visible only to its users; with precedent validation a query-time custom field naming a hidden field's uuid is hidden too. */
  public boolean isFieldVisibleForLoggedInUser(RecordTypeDefinition recordTypeDefinition, ReadOnlyRecordSourceField field) {
    ReadOnlyRecordSourceField configured = recordTypeDefinition.getRecordFieldsReadOnly().stream()
        .filter(f -> f.getUuid() != null && f.getUuid().equals(field.getUuid())).findFirst().orElse(field);
    if (!isVisible(configured)) {
      return false;
    }
    if (!validatePrecedentQueryTimeCustomFields || configured.getFieldCalculationType() != RecordFieldCalculationType.QUERY_TIME
        || !(configured instanceof RecordSourceFieldCfg) || ((RecordSourceFieldCfg) configured).getCustomFieldExpr() == null) {
      return true;
    }
    String expression = ((RecordSourceFieldCfg) configured).getCustomFieldExpr();
    return recordTypeDefinition.getRecordFieldsReadOnly().stream()
        .noneMatch(f -> f.getUuid() != null && expression.contains(f.getUuid()) && !isVisible(f));
  }

  private static boolean isVisible(ReadOnlyRecordSourceField field) {
    if (!(field instanceof RecordSourceFieldCfg) || ((RecordSourceFieldCfg) field).getVisibleToUsers().isEmpty()) {
      return true;
    }
    return ((RecordSourceFieldCfg) field).getVisibleToUsers().contains(SpringSecurityContextHelper.getCurrentUser());
  }
}
