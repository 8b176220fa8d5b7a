// Stand-in for the platform: the AnalystCustomFieldDto CDT (an analyst-defined custom field, its type as type name text), defined on first use.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class AnalystCustomFieldDtoConstants {
  public static final QName QNAME = new QName("urn:torneno:types:system", "AnalystCustomFieldDto");

  static {
    Type.defineCdt(QNAME, new String[] {"uuid", "name", "type"}, new QName[] {Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName()});
  }

  private AnalystCustomFieldDtoConstants() {
  }
}
