// Stand-in for the platform: sort instruction (field and direction) of a page request.
package com.torneno.suiteapi.common.paging;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public class SortInfo implements ReadOnlySortInfo {
  public static final QName QNAME = new QName("urn:torneno:types:system", "SortInfo");

  static {
    Type.defineCdt(QNAME, new String[] {"field", "ascending"},
        new QName[] {Type.STRING.getQName(), Type.BOOLEAN.getQName()});
  }

  private final String field;
  private final boolean ascending;

  public SortInfo(String field, boolean ascending) {
    this.field = field;
    this.ascending = ascending;
  }

  @Override
  public String getField() {
    return field;
  }

  public boolean isAscending() {
    return ascending;
  }
}
