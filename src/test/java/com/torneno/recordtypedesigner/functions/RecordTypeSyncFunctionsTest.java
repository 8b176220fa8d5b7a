/*
 * Tests the expression functions that report on and wait for a record type's sync. Each test
 * writes replica load events through the service bean, then evaluates expressions in the host
 * context. The status test puts a new event for one random uuid step by step. It checks how each
 * event's start time and status map to the reported status, row counts and duration. The waiting
 * tests either schedule a finishing event or never write one, and check whether the wait gives
 * TRUE or FALSE within its maximum time.
 */
package com.torneno.recordtypedesigner.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.recordtypedesigner.HostContext;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RecordTypeSyncFunctionsTest {

  private static ImmutableDictionary status(String uuid, long initiatedMs) throws Exception {
    // Appending ".0" passes the initiation time as a decimal literal. The result is cast to a
    // dictionary that holds status, row counts and duration.
    return (ImmutableDictionary) HostContext.eval("getRecordTypeSyncStatus(\"" + uuid + "\", " + initiatedMs + ".0)").getValue();
  }

  @Test
  void syncStatusFollowsTheNewestEventStartedSinceTheSyncWasInitiated() throws Exception {
    ReplicaLoadEventService events = HostContext.bean(ReplicaLoadEventService.class);
    String uuid = UUID.randomUUID().toString();
    // Initiation is set 2000 ms in the past, so the duration of a sync that has not started is at
    // least 2000.
    long initiated = System.currentTimeMillis() - 2000;
    // This event started 60000 ms before initiation, so it does not count for this sync: the
    // status reads NOT_STARTED and the total row count is 0, not the event's 7.
    events.putReplicaLoadEvent(uuid, new ReplicaLoadEvent(initiated - 60000, ReplicaLoadEventStatus.COMPLETED, 7, 7));
    ImmutableDictionary before = status(uuid, initiated);
    assertEquals("NOT_STARTED", before.get("status").toString());
    assertEquals(0, before.get("totalRowCount").getValue());
    assertTrue((Integer) before.get("durationMs").getValue() >= 2000);

    // This event starts 500 ms after initiation, so it counts. It began about 1500 ms (2000 − 500)
    // before now, which is why the duration is checked against 1500.
    events.putReplicaLoadEvent(uuid, new ReplicaLoadEvent(initiated + 500, ReplicaLoadEventStatus.IN_PROGRESS, 40, 100));
    ImmutableDictionary running = status(uuid, initiated);
    assertEquals("IN_PROGRESS", running.get("status").toString());
    assertEquals(40, running.get("syncedRowCount").getValue());
    assertEquals(100, running.get("totalRowCount").getValue());
    int duration = (Integer) running.get("durationMs").getValue();
    assertTrue(duration >= 1500 && duration < 60000, "duration " + duration);

    // Events with the same start time but a later status replace what the function reports.
    // CANCELED keeps its name, while FAILED is reported as FAILURE.
    events.putReplicaLoadEvent(uuid, new ReplicaLoadEvent(initiated + 500, ReplicaLoadEventStatus.CANCELED, 60, 100));
    assertEquals("CANCELED", status(uuid, initiated).get("status").toString());
    events.putReplicaLoadEvent(uuid, new ReplicaLoadEvent(initiated + 500, ReplicaLoadEventStatus.FAILED, 60, 100));
    assertEquals("FAILURE", status(uuid, initiated).get("status").toString());
    // A COMPLETED event starting at +900 is reported as SUCCESSFUL.
    events.putReplicaLoadEvent(uuid, new ReplicaLoadEvent(initiated + 900, ReplicaLoadEventStatus.COMPLETED, 100, 100));
    assertEquals("SUCCESSFUL", status(uuid, initiated).get("status").toString());
  }

  @Test
  void waitingEndsOnceTheNewestSyncHasFinished() throws Exception {
    ReplicaLoadEventService events = HostContext.bean(ReplicaLoadEventService.class);
    String uuid = UUID.randomUUID().toString();
    long start = System.currentTimeMillis();
    events.putReplicaLoadEvent(uuid, new ReplicaLoadEvent(start, ReplicaLoadEventStatus.IN_PROGRESS, 0, 10));
    // The completing event is put after 600 ms on a delayed executor while the wait below blocks.
    // The wait can only return TRUE by seeing this later write.
    CompletableFuture.runAsync(() -> events.putReplicaLoadEvent(uuid,
        new ReplicaLoadEvent(start, ReplicaLoadEventStatus.COMPLETED, 10, 10)), CompletableFuture.delayedExecutor(600, TimeUnit.MILLISECONDS));
    Value<?> finished = HostContext.eval("waitForRecordTypeSyncToFinish(recordTypeUuid: \"" + uuid + "\", maxWaitTimeInMs: 10000)");
    assertEquals(Value.TRUE, finished);
    // An elapsed time of at least 600 ms shows the wait did not return before the completion was
    // written.
    assertTrue(System.currentTimeMillis() - start >= 600);
  }

  @Test
  void waitingGivesFalseWhenTheSyncRunsLongerThanTheMaximumWait() throws Exception {
    String uuid = UUID.randomUUID().toString();
    HostContext.bean(ReplicaLoadEventService.class).putReplicaLoadEvent(uuid,
        new ReplicaLoadEvent(System.currentTimeMillis(), ReplicaLoadEventStatus.IN_PROGRESS, 0, 10));
    // No completing event is ever written, so a 600 ms maximum wait ends with FALSE. The
    // positional arguments are the uuid, then the maximum wait.
    assertEquals(Value.FALSE, HostContext.eval("waitForRecordTypeSyncToFinish(\"" + uuid + "\", 600)"));
  }
}
