/*
 * Presents a portable data type as a record type, so record-based code can operate on it. The
 * constructor derives a definition whose UUID is a fixed prefix followed by the type's qualified
 * name and whose singular and plural names are both the type name, plus a field supplier that
 * exposes the type's instance properties. The prefix links inferRecordTypeUuid and
 * isRecordTypeFacade, so changing it changes which UUIDs are recognized.
 */
package com.torneno.recordtypedesigner.functions.util;

import com.torneno.core.expr.portable.PropertyDescriptor;
import com.torneno.core.expr.portable.Type;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.fields.RecordTypeFieldSupplier;

public class RecordTypeFacadeForCdt extends RecordType {
  private static final String UUID_PREFIX = "FACADE_RECORD_TYPE_";

  public RecordTypeFacadeForCdt(Type<?> type) {
    super(createRecordTypeDefinition(type), createRecordTypeFieldSupplier(type));
  }

  public static String inferRecordTypeUuid(Type<?> type) {
    return UUID_PREFIX + type.getQNameAsString();
  }

  /**
   * Null yields false instead of throwing.
   */
  public static boolean isRecordTypeFacade(String recordTypeUuid) {
    return recordTypeUuid != null && recordTypeUuid.startsWith(UUID_PREFIX);
  }

  private static RecordTypeDefinition createRecordTypeDefinition(Type<?> type) {
    RecordTypeDefinition recordTypeDefinition = new RecordTypeDefinition();
    recordTypeDefinition.setUuid(inferRecordTypeUuid(type));
    recordTypeDefinition.setPluralName(type.getTypeName());
    recordTypeDefinition.setName(type.getTypeName());
    return recordTypeDefinition;
  }

  private static RecordTypeFieldSupplier createRecordTypeFieldSupplier(Type<?> type) {
    // Source and record fields are the same property array, and the identifier getters return
    // null, so the facade has no identifier field.
    return new RecordTypeFieldSupplier() {
      @Override
      public PropertyDescriptor[] getSourceFields() {
        return type.getInstanceProperties();
      }

      @Override
      public PropertyDescriptor[] getRecordFields() {
        return getSourceFields();
      }

      @Override
      public String getIdentifierFieldUuid() {
        return null;
      }

      @Override
      public Long getIdentifierTypeId() {
        return null;
      }

      @Override
      public String getIdentifierFieldName() {
        return null;
      }
    };
  }
}
