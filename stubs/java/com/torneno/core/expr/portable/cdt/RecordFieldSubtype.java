// Stand-in for the platform: the subtype of a record field (extra-long text), with its stored text form.
package com.torneno.core.expr.portable.cdt;

public enum RecordFieldSubtype {
  XL_TEXT;

  public String value() {
    return name();
  }
}
