// Stand-in for the platform: a read-only view of one query filter condition.
package com.torneno.common.query;

public interface ReadOnlyFilter {
  String getField();
}
