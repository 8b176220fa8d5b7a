// Stand-in for the platform: the GroupedDropdownChoice CDT (a DATA or GROUP entry of a grouped dropdown), defined on first use.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class GroupedDropdownChoiceConstants {
  public static final QName QNAME = new QName("urn:torneno:types:system", "GroupedDropdownChoice");

  static {
    Type.defineCdt(QNAME, new String[] {"label", "value", "choiceType", "children"},
        new QName[] {Type.STRING.getQName(), Type.VARIANT.getQName(), Type.STRING.getQName(), new QName(QNAME.getNamespaceURI(), "GroupedDropdownChoice[]")});
  }

  private GroupedDropdownChoiceConstants() {
  }
}
