// Stand-in for the platform: in-memory log of record type syncs, returned newest first.
package com.torneno.record.replicaloadevent.service;

import com.torneno.record.replicaloadevent.ReplicaLoadEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ReplicaLoadEventService {
  private final Map<String, List<ReplicaLoadEvent>> eventsByRecordTypeUuid = new HashMap<>();

  public ReplicaLoadEventService() {
  }

  public synchronized void addReplicaLoadEvent(String recordTypeUuid, ReplicaLoadEvent replicaLoadEvent) {
    eventsByRecordTypeUuid.computeIfAbsent(recordTypeUuid, uuid -> new ArrayList<>()).add(replicaLoadEvent);
  }

  public synchronized List<ReplicaLoadEvent> getReplicaLoadEventsForRecordTypeUuids(List<String> recordTypeUuids) {
    List<ReplicaLoadEvent> events = new ArrayList<>();
    for (String recordTypeUuid : new LinkedHashSet<>(recordTypeUuids)) {
      events.addAll(eventsByRecordTypeUuid.getOrDefault(recordTypeUuid, new ArrayList<>()));
    }
    events.sort(Comparator.comparingLong(ReplicaLoadEvent::getStartTimeMs).reversed());
    return events;
  }
}
