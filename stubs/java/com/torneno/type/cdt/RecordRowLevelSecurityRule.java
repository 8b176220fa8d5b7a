// Stand-in for the platform: one record-level security rule (uuid and stored-form expression) over its CDT typed value.
package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.RecordRowLevelSecurityRuleConstants;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class RecordRowLevelSecurityRule extends AbstractCdt {
  public RecordRowLevelSecurityRule(TypedValue typedValue, TypeService typeService) {
    super(RecordRowLevelSecurityRuleConstants.QNAME, typedValue);
  }

  public String getExpression() {
    return get("expression", Type.STRING);
  }
}
