// Stand-in for the platform: a sort instruction (field and direction) read from or written to its CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public class SortInfo extends AbstractCdt {
  static final QName QNAME = com.torneno.suiteapi.common.paging.SortInfo.QNAME;

  public SortInfo() {
    super(QNAME, null);
  }

  SortInfo(Record record) {
    super(QNAME, record);
  }

  public String getField() {
    return get("field", Type.STRING);
  }

  public void setField(String field) {
    set("field", field);
  }

  public Boolean isAscending() {
    return getBoolean("ascending");
  }

  public void setAscending(Boolean ascending) {
    set("ascending", ascending);
  }
}
