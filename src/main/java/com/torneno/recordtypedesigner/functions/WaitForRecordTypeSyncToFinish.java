/*
 * Blocks an expression evaluation until the replica load event for one record type reports a
 * finished status, or until a time limit runs out. Each pass of the loop sleeps, then asks the
 * ReplicaLoadEventService for that type's events and checks only the first one returned. TRUE
 * means the sync finished in time; FALSE means the limit passed first.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;

import java.util.Collections;
import java.util.List;

/**
 * Used to tell SAIL to wait for a Sync operation on a Record to finish before continuing.
 *
 */
public class WaitForRecordTypeSyncToFinish extends Function {
    private static final long serialVersionUID = 1;

    public static final Id FN_ID = new Id(Domain.SYS,"waitForRecordTypeSyncToFinish");
    /**
     * Marked transient so the service is kept out of the function's serialized form.
     */
    private final transient ReplicaLoadEventService replicaLoadEventService;

    private static final String[] KEYWORDS = {"recordTypeUuid", "maxWaitTimeInMs"};

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, used when the second argument is absent or null.
     */
    private final static int DEFAULT_MAX_WAIT_MS = 60 * 60 * 1000;

    public WaitForRecordTypeSyncToFinish(ReplicaLoadEventService replicaLoadEventService) {
        setKeywords(KEYWORDS);
        this.replicaLoadEventService = replicaLoadEventService;
    }

    @Override
    public Value eval(EvalPath callHistory, Value[] parameters, AppianScriptContext context) throws ScriptException {
        check(parameters, 1, 2);
        String recordTypeUuid = Type.STRING.castStorage(parameters[0], context);
        Integer maxWaitTimeInMs = DEFAULT_MAX_WAIT_MS;
        if (parameters.length > 1 && !parameters[1].isNull()) {
            maxWaitTimeInMs = Type.INTEGER.castStorage(parameters[1], context);
        }
        long startTimeMs = System.currentTimeMillis();
        // Elapsed time is tested before each sleep, so the last 250 ms sleep and service call can
        // run past the limit; a limit of zero or less skips the loop and returns FALSE at once.
        // With a limit of 1000 ms, roughly four polls happen.
        while( (System.currentTimeMillis() - startTimeMs) < maxWaitTimeInMs ) {
            try {
                // Sleeping before the first check means even a sync that is already finished is
                // reported only after at least 250 ms.
                Thread.sleep(250);
            }
            catch (InterruptedException e)  {
                // An interrupted wait ends with an unchecked exception instead of a TRUE or FALSE
                // result.
                throw new RuntimeException(e);
            }

            List<? extends ReplicaLoadEvent> replicaLoadEvents = replicaLoadEventService.getReplicaLoadEventsForRecordTypeUuids(Collections.singletonList(recordTypeUuid));
            // A null or empty list means no event exists yet, so the loop keeps waiting.
            if (replicaLoadEvents != null && !replicaLoadEvents.isEmpty()) {
                ReplicaLoadEvent replicaLoadEvent = replicaLoadEvents.get(0);
                if (replicaLoadEvent.getStatus().isFinished()) {
                    return Value.TRUE;
                }
            }
        }
        return Value.FALSE;
    }
}
