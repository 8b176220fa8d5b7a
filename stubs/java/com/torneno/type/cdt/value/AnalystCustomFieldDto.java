// Stand-in for the platform: an analyst-defined custom field (uuid, name, type name text) read from its CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;

public class AnalystCustomFieldDto extends AbstractCdt {
  public AnalystCustomFieldDto(Value<?> value) {
    super(AnalystCustomFieldDtoConstants.QNAME, value);
  }

  public String getUuid() {
    return get("uuid", Type.STRING);
  }

  public String getName() {
    return get("name", Type.STRING);
  }

  public String getType() {
    return get("type", Type.STRING);
  }
}
