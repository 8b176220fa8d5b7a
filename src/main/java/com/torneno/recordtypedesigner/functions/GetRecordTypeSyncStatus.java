/*
 * Reports the sync status of a record type as a map holding a status name, synced and total row
 * counts and a duration in milliseconds. eval reads the record type uuid and the time the sync was
 * initiated, then fetches the replica load events for that uuid. The first event is used only if
 * it started at or after the initiation time; otherwise the result is NOT_STARTED with zero
 * counts. The injected clock, which defaults to system UTC, is the only source of the current time
 * for durations.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.util.DateTimeUtils;

import java.time.Clock;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetRecordTypeSyncStatus extends Function {
  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "getRecordTypeSyncStatus");
  public static final String STATUS_KEY = "status";
  public static final String SYNCED_ROW_COUNT_KEY = "syncedRowCount";
  public static final String TOTAL_ROW_COUNT_KEY = "totalRowCount";
  public static final String DURATION_MS_KEY = "durationMs";

  private final transient ReplicaLoadEventService replicaLoadEventService;
  private final Clock clock;


  public GetRecordTypeSyncStatus(ReplicaLoadEventService replicaLoadEventService) {
    this(replicaLoadEventService, Clock.systemUTC());
  }

  public GetRecordTypeSyncStatus(ReplicaLoadEventService replicaLoadEventService, Clock clock) {
    this.replicaLoadEventService = replicaLoadEventService;
    this.clock = clock;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    // Exactly two arguments: the record type uuid and the sync initiation timestamp.
    check(value, 2, 2);

    String recordTypeUuid = Type.STRING.castStorage(value[0], context);
    // The initiation timestamp is converted to epoch milliseconds so it can be compared with the
    // event start time.
    long syncInitiatedTime = DateTimeUtils.toTimestamp(Type.TIMESTAMP.castStorage(value[1], context)).getTime();
    List<? extends ReplicaLoadEvent> replicaLoadEvents = replicaLoadEventService.getReplicaLoadEventsForRecordTypeUuids(Collections.singletonList(recordTypeUuid));

    // Only the first event is examined, and one that started before the initiation time is treated
    // the same as having no event.
    if (replicaLoadEvents != null && !replicaLoadEvents.isEmpty() && replicaLoadEvents.get(0).getStartTimeMs() >= syncInitiatedTime) {
      ReplicaLoadEvent replicaLoadEvent = replicaLoadEvents.get(0);
      return createImmutableDictionaryValue(replicaLoadEvent, syncInitiatedTime);
    }

    return createImmutableDictionaryValue(null, syncInitiatedTime);
  }

  private Value<ImmutableDictionary> createImmutableDictionaryValue(ReplicaLoadEvent replicaLoadEvent, long syncInitiatedTime) {
    RecordTypeSyncStatus status = RecordTypeSyncStatus.NOT_STARTED;
    Integer syncedRowCount = 0;
    Integer totalRowCount = 0;
    // Without an event, duration runs from initiation; for example, a sync initiated 1500 ms
    // before the clock reading gives 1500. The difference is cast to int.
    Integer durationMs = (int) (clock.millis() - syncInitiatedTime);

    if (replicaLoadEvent != null) {
      ReplicaLoadEventStatus replicaLoadEventStatus = replicaLoadEvent.getStatus();
      // A finished event maps to SUCCESSFUL, CANCELED or FAILURE, and any unfinished event is
      // IN_PROGRESS.
      if (replicaLoadEventStatus.isFinished()) {
        status = getStatusForFinishedEvent(replicaLoadEventStatus);
      } else {
        status = RecordTypeSyncStatus.IN_PROGRESS;
      }

      syncedRowCount = replicaLoadEvent.getRowsSynced();
      totalRowCount = replicaLoadEvent.getTotalSourceRowsToSync();
      // With an event, the duration is measured from the event's start and not from the initiation
      // time.
      durationMs = (int) (clock.millis() - replicaLoadEvent.getStartTimeMs());
    }

    return Type.MAP.valueOf(
        new ImmutableDictionary(
            new String[]{STATUS_KEY, SYNCED_ROW_COUNT_KEY, TOTAL_ROW_COUNT_KEY, DURATION_MS_KEY},
            new Value[]{
                Type.STRING.valueOf(status.name()),
                Type.INTEGER.valueOf(syncedRowCount),
                Type.INTEGER.valueOf(totalRowCount),
                Type.INTEGER.valueOf(durationMs)
            }
        )
    );
  }

  @NotNull
  private static RecordTypeSyncStatus getStatusForFinishedEvent(ReplicaLoadEventStatus replicaLoadEventStatus) {
    // Completed is checked before canceled, and any finished status that is neither of them
    // reports FAILURE.
    if (replicaLoadEventStatus.isCompleted()) {
      return RecordTypeSyncStatus.SUCCESSFUL;
    }
    if (replicaLoadEventStatus.isCanceled()) {
      return RecordTypeSyncStatus.CANCELED;
    }
    return RecordTypeSyncStatus.FAILURE;
  }

  // Returned to the caller by name under the status key
  enum RecordTypeSyncStatus {
    NOT_STARTED,
    IN_PROGRESS,
    SUCCESSFUL,
    FAILURE,
    CANCELED
  }
}
