// Stand-in for the platform: field supplier that reads the fields of a record type definition.
package com.torneno.record.fields;

import com.torneno.core.expr.portable.PropertyDescriptor;
import com.torneno.core.expr.portable.PropertyDescriptorWithUuid;
import com.torneno.core.expr.portable.Type;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.List;

public class DefaultRecordTypeFieldSupplier implements RecordTypeFieldSupplier {
  private final RecordTypeDefinition definition;

  public DefaultRecordTypeFieldSupplier(RecordTypeDefinition definition) {
    this.definition = definition;
  }

  @Override
  public PropertyDescriptor[] getSourceFields() {
    if (definition.getSourceConfiguration() == null) {
      return new PropertyDescriptor[0];
    }
    return toPropertyDescriptors(definition.getSourceConfiguration().getSourceFieldsReadOnly());
  }

  @Override
  public PropertyDescriptor[] getRecordFields() {
    return toPropertyDescriptors(definition.getRecordFieldsReadOnly());
  }

  @Override
  public String getIdentifierFieldUuid() {
    ReadOnlyRecordSourceField recordIdField = definition.getRecordIdSourceField();
    return recordIdField == null ? null : recordIdField.getUuid();
  }

  @Override
  public Long getIdentifierTypeId() {
    ReadOnlyRecordSourceField recordIdField = definition.getRecordIdSourceField();
    return recordIdField == null ? null : Type.getType(recordIdField.getType()).getTypeId();
  }

  @Override
  public String getIdentifierFieldName() {
    ReadOnlyRecordSourceField recordIdField = definition.getRecordIdSourceField();
    return recordIdField == null ? null : recordIdField.getFieldName();
  }

  private static PropertyDescriptor[] toPropertyDescriptors(List<? extends ReadOnlyRecordSourceField> fields) {
    return fields.stream()
        .map(field -> new PropertyDescriptorWithUuid(Type.getType(field.getType()), field.getFieldName(), field.getUuid()))
        .toArray(PropertyDescriptor[]::new);
  }
}
