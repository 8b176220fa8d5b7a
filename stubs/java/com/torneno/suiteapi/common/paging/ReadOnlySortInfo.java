// Stand-in for the platform: read view of a sort instruction.
package com.torneno.suiteapi.common.paging;

public interface ReadOnlySortInfo {
  String getField();
}
