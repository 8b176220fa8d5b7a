// Stand-in for the platform: a designer record source configuration over its CDT typed value.
package com.torneno.type.cdt;

import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class DesignerDtoRecordSourceCfg extends AbstractCdt {
  public DesignerDtoRecordSourceCfg(TypedValue typedValue, TypeService typeService) {
    super(DesignerDtoRecordSourceCfgConstants.QNAME, typedValue);
  }
}
