// Stand-in for the platform: decides whether the logged-in user may see a record field, from the field security of the definition.
package com.torneno.record.recordfieldsecurity.service;

import com.torneno.core.expr.portable.cdt.RecordFieldCalculationType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.entities.RecordSourceFieldCfg;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.List;

public class FieldSecurityService {
  private final boolean validatePrecedentQueryTimeCustomFields;

  public FieldSecurityService(boolean validatePrecedentQueryTimeCustomFields) {
    this.validatePrecedentQueryTimeCustomFields = validatePrecedentQueryTimeCustomFields;
  }

  // With precedent validation, a query-time custom field whose expression names a hidden field's uuid is hidden too.
  public boolean isFieldVisibleForLoggedInUser(RecordTypeDefinition recordTypeDefinition, ReadOnlyRecordSourceField field) {
    List<ReadOnlyRecordSourceField> fields = recordTypeDefinition.getRecordFieldsReadOnly();
    ReadOnlyRecordSourceField configured = fields.stream()
        .filter(f -> f.getUuid() != null && f.getUuid().equals(field.getUuid())).findFirst().orElse(field);
    if (!isVisible(configured)) {
      return false;
    }
    String expression = validatePrecedentQueryTimeCustomFields && configured.getFieldCalculationType() == RecordFieldCalculationType.QUERY_TIME
        && configured instanceof RecordSourceFieldCfg cfg ? cfg.getCustomFieldExpr() : null;
    return expression == null || fields.stream().noneMatch(f -> f.getUuid() != null && expression.contains(f.getUuid()) && !isVisible(f));
  }

  private static boolean isVisible(ReadOnlyRecordSourceField field) {
    List<String> users = field instanceof RecordSourceFieldCfg cfg ? cfg.getVisibleToUsers() : List.of();
    return users.isEmpty() || users.contains(SpringSecurityContextHelper.getCurrentUser());
  }
}
