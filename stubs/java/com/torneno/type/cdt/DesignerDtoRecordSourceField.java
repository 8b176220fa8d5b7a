// Stand-in for the platform: a source or custom field of a designer source configuration, over its CDT typed value.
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

public class DesignerDtoRecordSourceField extends AbstractCdt {
  private DesignerDtoRecordSourceField(Record record) {
    super(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, record);
  }

  /** The fields of a typed value holding a list of them (empty for null). */
  public static List<DesignerDtoRecordSourceField> listOf(TypedValue typedValue, TypeService typeService) {
    Type<Record> fieldType = Type.getType(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME);
    return asRecords(fieldType, typedValue).stream()
        .map(record -> record == null ? null : new DesignerDtoRecordSourceField(record)).collect(Collectors.toList());
  }

  public String getUuid() {
    return get("uuid", Type.STRING);
  }

  public String getFieldName() {
    return get("fieldName", Type.STRING);
  }

  public String getType() {
    return get("type", Type.STRING);
  }

  public String getSourceFieldName() {
    return get("sourceFieldName", Type.STRING);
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
