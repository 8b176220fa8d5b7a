// Stand-in for the platform: reads rows of a record source for the designer's preview grid.
package com.torneno.record.data.query;

import com.torneno.type.cdt.value.SortInfo;

public interface PreviewSourceDataReader {
  Batch readPreview(int maxRows);

  Batch readPreview(int maxRows, String logicalExpression);

  Batch readPreview(int startIndex, int pageSize, int maxRows, SortInfo sortInfo, int rowLimit);

  int readPreviewTotalCount(int rowLimit);
}
