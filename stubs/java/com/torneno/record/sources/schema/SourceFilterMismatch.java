// Stand-in for the platform: a source filter condition whose field is missing from the source or of an incompatible type.
package com.torneno.record.sources.schema;

import com.torneno.common.query.Filter;

public class SourceFilterMismatch {
  private final Filter<?> filter;
  private final SchemaMismatchType mismatchType;

  public SourceFilterMismatch(Filter<?> filter, SchemaMismatchType mismatchType) {
    this.filter = filter;
    this.mismatchType = mismatchType;
  }

  public Filter<?> getFilter() {
    return filter;
  }

  public SchemaMismatchType getMismatchType() {
    return mismatchType;
  }
}
