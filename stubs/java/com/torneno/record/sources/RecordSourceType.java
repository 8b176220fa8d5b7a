// Stand-in for the platform: the kinds of system a record type's source data comes from.
package com.torneno.record.sources;

public enum RecordSourceType {
  RDBMS_TABLE, CONNECTED_SYSTEM, EXPRESSION
}
