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
  private final Map<String, Map<Long, ReplicaLoadEvent>> eventsByRecordTypeUuid = new HashMap<>();

  // A sync is known by its start time, so putting it again updates it.
  public synchronized void putReplicaLoadEvent(String recordTypeUuid, ReplicaLoadEvent replicaLoadEvent) {
    eventsByRecordTypeUuid.computeIfAbsent(recordTypeUuid, uuid -> new HashMap<>())
        .put(replicaLoadEvent.getStartTimeMs(), replicaLoadEvent);
  }

  public synchronized List<ReplicaLoadEvent> getReplicaLoadEventsForRecordTypeUuids(List<String> recordTypeUuids) {
    List<ReplicaLoadEvent> events = new ArrayList<>();
    for (String recordTypeUuid : new LinkedHashSet<>(recordTypeUuids)) {
      events.addAll(eventsByRecordTypeUuid.getOrDefault(recordTypeUuid, Map.of()).values());
    }
    events.sort(Comparator.comparingLong(ReplicaLoadEvent::getStartTimeMs).reversed());
    return events;
  }
}
