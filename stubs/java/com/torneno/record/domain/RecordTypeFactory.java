// Stand-in for the platform: builds record types from definitions, designer DTOs and DTO values.
package com.torneno.record.domain;

import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.fields.DefaultRecordTypeFieldSupplier;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordType;

public class RecordTypeFactory {
  private final TypeService typeService;

  public RecordTypeFactory(TypeService typeService) {
    this.typeService = typeService;
  }

  public RecordType getRecordType(Value value) {
    return getRecordType(new DesignerDtoRecordType(ServerAPI.valueToTypedValue(value), typeService));
  }

  public RecordType getRecordType(DesignerDtoRecordType recordTypeDto) {
    throw new UnsupportedOperationException("RecordTypeFactory.getRecordType(DesignerDtoRecordType): not in the stand-in yet");
  }

  public RecordType getRecordType(RecordTypeDefinition definition) {
    return new RecordType(definition, new DefaultRecordTypeFieldSupplier(definition));
  }

  public AbstractRecordType getRecordTypeReadOnly(RecordTypeDefinition definition) {
    return getRecordType(definition);
  }
}
