// Stand-in for the platform: a source or custom field of a designer source configuration, read from its CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;

public class DesignerDtoRecordSourceField extends AbstractCdt {
  protected DesignerDtoRecordSourceField(Record record) {
    super(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, record);
  }

  public String getUuid() {
    return get("uuid", Type.STRING);
  }

  public String getFieldName() {
    return get("fieldName", Type.STRING);
  }

  public String getSourceFieldName() {
    return get("sourceFieldName", Type.STRING);
  }
}
