// Stand-in for the platform: one page of data with its identifiers and paging facts.
package com.torneno.suiteapi.common.paging;

import com.torneno.core.expr.portable.Type;

import java.util.List;
import javax.xml.namespace.QName;

public interface DataSubset<T, I> {
  QName QNAME = Type.defineCdt(new QName("urn:torneno:types:system", "DataSubset"),
      new String[] {"startIndex", "batchSize", "sort", "totalCount", "data", "identifiers"},
      new QName[] {Type.INTEGER.getQName(), Type.INTEGER.getQName(), Type.getType(SortInfo.QNAME).listOf().getQName(),
          Type.INTEGER.getQName(), null, null}).getQName();

  int getStartIndex();

  int getBatchSize();

  List<SortInfo> getSort();

  int getTotalCount();

  List<T> getData();

  List<I> getIdentifiers();
}
