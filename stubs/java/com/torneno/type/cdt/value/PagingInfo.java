// Stand-in for the platform: a page request (1-based start index, batch size, sort) read from its CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.List;

import javax.xml.namespace.QName;

public class PagingInfo extends AbstractCdt {
  private static final QName QNAME = new QName("urn:torneno:types:system", "PagingInfo");

  static {
    Type.defineCdt(QNAME, new String[] {"startIndex", "batchSize", "sort"},
        new QName[] {Type.INTEGER.getQName(), Type.INTEGER.getQName(), Type.getType(SortInfo.QNAME).listOf().getQName()});
  }

  public PagingInfo(Value<?> value) {
    super(QNAME, value);
  }

  public Integer getStartIndex() {
    return get("startIndex", Type.INTEGER);
  }

  public Integer getBatchSize() {
    return get("batchSize", Type.INTEGER);
  }

  public List<SortInfo> getSort() {
    return getList("sort", SortInfo.QNAME, SortInfo::new);
  }
}
