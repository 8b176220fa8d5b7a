// Stand-in for the platform: limits for synced record types, read from system properties with defaults.
package com.torneno.record.sources.schema;

public class SyncConfig {
  public int getSyncedRecordsColumnLimit() {
    return Integer.getInteger("records.sync.columnLimit", 100);
  }

  public int getSyncedRecordsCustomFieldLimit() {
    return Integer.getInteger("records.sync.customFieldLimit", 10);
  }
}
