// Stand-in for the platform: the NestedChoice CDT (a field picker choice and its nested choices), defined on first use.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class NestedChoiceConstants {
  public static final QName QNAME = new QName("urn:torneno:types:system", "NestedChoice");

  static {
    Type.defineCdt(QNAME, new String[] {"id", "label", "selectionLabel", "selectable", "typeId", "nestedChoices"},
        new QName[] {Type.VARIANT.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.BOOLEAN.getQName(), Type.INTEGER.getQName(), new QName(QNAME.getNamespaceURI(), "NestedChoice[]")});
  }

  private NestedChoiceConstants() {
  }
}
