// Stand-in for the platform: turns a DataSubset into the DataSubset record value.
package com.torneno.common.paging;

import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public final class DataSubsetImpl {
  public static Value<?> toCoreValue(DataSubset<TypedValue, TypedValue> dataSubset) {
    Record[] sort = null;
    if (dataSubset.getSort() != null) {
      Type sortType = Type.getType(SortInfo.QNAME);
      sort = dataSubset.getSort().stream()
          .map(s -> new Record(sortType, new Object[] {s.getField(), Type.getBooleanValue(s.isAscending())}))
          .toArray(Record[]::new);
    }
    Type dataSubsetType = Type.getType(DataSubset.QNAME);
    Record result = new Record(dataSubsetType, new Object[] {dataSubset.getStartIndex(),
        dataSubset.getBatchSize(), sort, dataSubset.getTotalCount(), toVariants(dataSubset.getData()),
        toVariants(dataSubset.getIdentifiers())});
    return dataSubsetType.valueOf(result);
  }

  private static Variant[] toVariants(List<TypedValue> values) {
    if (values == null) {
      return null;
    }
    return values.stream()
        .map(tv -> tv == null ? null : new Variant(ServerAPI.typedValueToValue(tv)))
        .toArray(Variant[]::new);
  }
}
