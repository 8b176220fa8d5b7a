// Stand-in for the platform: one sync (replica load) of a record type, with its progress.
package com.torneno.record.replicaloadevent;

public class ReplicaLoadEvent {
  private final long startTimeMs;
  private final ReplicaLoadEventStatus status;
  private final Integer rowsSynced;
  private final Integer totalSourceRowsToSync;

  public ReplicaLoadEvent(long startTimeMs, ReplicaLoadEventStatus status, Integer rowsSynced, Integer totalSourceRowsToSync) {
    this.startTimeMs = startTimeMs;
    this.status = status;
    this.rowsSynced = rowsSynced;
    this.totalSourceRowsToSync = totalSourceRowsToSync;
  }

  public long getStartTimeMs() {
    return startTimeMs;
  }

  public ReplicaLoadEventStatus getStatus() {
    return status;
  }

  public Integer getRowsSynced() {
    return rowsSynced;
  }

  public Integer getTotalSourceRowsToSync() {
    return totalSourceRowsToSync;
  }
}
