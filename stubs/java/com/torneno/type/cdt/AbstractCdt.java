// Stand-in for the platform: base of the CDT wrappers built from a server-side TypedValue.
package com.torneno.type.cdt;

import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.IsTypedValue;

import javax.xml.namespace.QName;

public abstract class AbstractCdt extends com.torneno.type.cdt.value.AbstractCdt implements IsTypedValue {
  protected AbstractCdt(QName qname, Object value) {
    super(qname, value);
  }

  @Override
  public TypedValue toTypedValue() {
    return ServerAPI.valueToTypedValue(toValue());
  }

  public Object toTypedValue_Value() {
    return toTypedValue().getValue();
  }
}
