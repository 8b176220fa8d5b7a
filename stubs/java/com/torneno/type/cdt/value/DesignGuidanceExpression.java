// Stand-in for the platform: one design guidance finding in an expression (its key, severity and start line).
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import javax.xml.namespace.QName;

public class DesignGuidanceExpression extends AbstractCdt {
  private static final QName QNAME = new QName("urn:torneno:types:system", "DesignGuidanceExpression");

  static {
    Type.defineCdt(QNAME, new String[] {"designGuidanceKey", "recommendationSeverity", "startLine"},
        new QName[] {Type.STRING.getQName(), Type.STRING.getQName(), Type.INTEGER.getQName()});
  }

  public DesignGuidanceExpression(Value<?> value) {
    super(QNAME, value);
  }

  public String getDesignGuidanceKey() {
    return get("designGuidanceKey", Type.STRING);
  }

  public Integer getStartLine() {
    return get("startLine", Type.INTEGER);
  }
}
