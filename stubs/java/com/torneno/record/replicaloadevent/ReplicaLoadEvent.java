// Stand-in for the platform: one sync (replica load) of a record type, with its progress.
package com.torneno.record.replicaloadevent;

public interface ReplicaLoadEvent {
  long getStartTimeMs();

  ReplicaLoadEventStatus getStatus();

  Integer getRowsSynced();

  Integer getTotalSourceRowsToSync();
}
