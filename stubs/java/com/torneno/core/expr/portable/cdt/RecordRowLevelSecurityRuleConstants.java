// Stand-in for the platform: the RecordRowLevelSecurityRule CDT (one record-level security rule as a stored-form expression), defined on first use.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class RecordRowLevelSecurityRuleConstants {
  public static final QName QNAME = new QName("urn:torneno:types:system", "RecordRowLevelSecurityRule");

  static {
    Type.defineCdt(QNAME, new String[] {"uuid", "expression"}, new QName[] {Type.STRING.getQName(), Type.STRING.getQName()});
  }

  private RecordRowLevelSecurityRuleConstants() {
  }
}
