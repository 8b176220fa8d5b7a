// Stand-in for the platform: supplies the source fields, record fields and identifier of a record type.
package com.torneno.record.fields;

import com.torneno.core.expr.portable.PropertyDescriptor;

public interface RecordTypeFieldSupplier {
  PropertyDescriptor[] getSourceFields();

  PropertyDescriptor[] getRecordFields();

  String getIdentifierFieldUuid();

  Long getIdentifierTypeId();

  String getIdentifierFieldName();
}
