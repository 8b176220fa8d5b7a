// Stand-in for the platform: helpers for record field data.
package com.torneno.core.data;

import java.util.List;

import com.torneno.record.domain.RecordPropertyQueryInfo;

public final class RecordFieldData {
  /** The query info of a field reached through no relationship. */
  public static String convertToNestedFieldQueryInfo(String fieldUuid) {
    return new RecordPropertyQueryInfo(List.of(), fieldUuid).toString();
  }
}
