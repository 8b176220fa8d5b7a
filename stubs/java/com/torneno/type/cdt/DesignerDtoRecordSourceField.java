// Stand-in for the platform: a source or custom field of a designer source configuration, with its source type and flags.
package com.torneno.type.cdt;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DesignerDtoRecordSourceField extends com.torneno.type.cdt.value.DesignerDtoRecordSourceField {
  private DesignerDtoRecordSourceField(Record record) {
    super(record);
  }

  public static List<DesignerDtoRecordSourceField> listOf(TypedValue typedValue, TypeService typeService) {
    Type<Record> fieldType = Type.getType(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME);
    return asRecords(fieldType, typedValue).stream()
        .map(record -> record == null ? null : new DesignerDtoRecordSourceField(record)).collect(Collectors.toList());
  }

  public String getType() {
    return get("type", Type.STRING);
  }

  public String getSourceFieldType() {
    return get("sourceFieldType", Type.STRING);
  }

  public Boolean isIsRecordId() {
    return getBoolean("isRecordId");
  }

  public Boolean isIsUnique() {
    return getBoolean("isUnique");
  }

  public List<String> getInterchangeableTypes() {
    String[] types = get("interchangeableTypes", Type.LIST_OF_STRING);
    return types == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(types));
  }
}
