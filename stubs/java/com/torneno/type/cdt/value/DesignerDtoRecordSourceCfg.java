// Stand-in for the platform: a designer record source configuration read from its CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;

import java.util.ArrayList;
import java.util.List;

public class DesignerDtoRecordSourceCfg extends AbstractCdt {
  public DesignerDtoRecordSourceCfg(Value<?> value) {
    super(DesignerDtoRecordSourceCfgConstants.QNAME, value);
  }

  public List<DesignerDtoRecordSourceField> getSourceAndCustomFields() {
    List<DesignerDtoRecordSourceField> fields = new ArrayList<>(
        getList("sourceFields", DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, DesignerDtoRecordSourceField::new));
    fields.addAll(getList("customFields", DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, DesignerDtoRecordSourceField::new));
    return fields;
  }
}
