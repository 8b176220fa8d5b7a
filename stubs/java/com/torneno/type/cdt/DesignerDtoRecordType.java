// Stand-in for the platform: a record type as the designer edits it, over its CDT typed value.
package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordTypeConstants;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class DesignerDtoRecordType extends AbstractCdt {
  public DesignerDtoRecordType(TypedValue typedValue, TypeService typeService) {
    super(DesignerDtoRecordTypeConstants.QNAME, typedValue);
  }

  public String getUuid() {
    return get("uuid", Type.STRING);
  }
}
