// Stand-in for the platform: when a custom record field is computed, at sync time or at query time.
package com.torneno.core.expr.portable.cdt;

public enum RecordFieldCalculationType {
  SYNC_TIME, QUERY_TIME
}
