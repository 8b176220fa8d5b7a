// Stand-in for the platform: field supplier that reads the fields of a record type definition.
package com.torneno.record.fields;

import com.torneno.core.expr.portable.PropertyDescriptor;
import com.torneno.core.expr.portable.PropertyDescriptorWithUuid;
import com.torneno.core.expr.portable.Type;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.List;
import java.util.Optional;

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
    return recordIdField().map(ReadOnlyRecordSourceField::getUuid).orElse(null);
  }

  @Override
  public Long getIdentifierTypeId() {
    return recordIdField().map(field -> Type.getType(field.getType()).getTypeId()).orElse(null);
  }

  @Override
  public String getIdentifierFieldName() {
    return recordIdField().map(ReadOnlyRecordSourceField::getFieldName).orElse(null);
  }

  private Optional<ReadOnlyRecordSourceField> recordIdField() {
    return Optional.ofNullable(definition.getRecordIdSourceField());
  }

  private static PropertyDescriptor[] toPropertyDescriptors(List<? extends ReadOnlyRecordSourceField> fields) {
    return fields.stream()
        .map(field -> new PropertyDescriptorWithUuid(Type.getType(field.getType()), field.getFieldName(), field.getUuid()))
        .toArray(PropertyDescriptor[]::new);
  }
}
