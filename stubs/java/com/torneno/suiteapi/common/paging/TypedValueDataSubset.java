// Stand-in for the platform: a DataSubset whose data and identifiers are TypedValues.
package com.torneno.suiteapi.common.paging;

import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public class TypedValueDataSubset implements DataSubset<TypedValue, TypedValue> {
  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort;
  private final int totalCount;
  private final List<TypedValue> data;
  private final List<TypedValue> identifiers;

  public TypedValueDataSubset(int startIndex, int batchSize, List<SortInfo> sort, int totalCount,
      List<TypedValue> data, List<TypedValue> identifiers) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
    this.sort = sort;
    this.totalCount = totalCount;
    this.data = data;
    this.identifiers = identifiers;
  }

  @Override
  public int getStartIndex() {
    return startIndex;
  }

  @Override
  public int getBatchSize() {
    return batchSize;
  }

  @Override
  public List<SortInfo> getSort() {
    return sort;
  }

  @Override
  public int getTotalCount() {
    return totalCount;
  }

  @Override
  public List<TypedValue> getData() {
    return data;
  }

  @Override
  public List<TypedValue> getIdentifiers() {
    return identifiers;
  }
}
