// Stand-in for the platform: the state of one sync (replica load) of a record type.
package com.torneno.record.replicaloadevent;

public enum ReplicaLoadEventStatus {
  IN_PROGRESS, COMPLETED, FAILED, CANCELED;

  public boolean isFinished() {
    return this != IN_PROGRESS;
  }

  public boolean isCompleted() {
    return this == COMPLETED;
  }

  public boolean isCanceled() {
    return this == CANCELED;
  }
}
