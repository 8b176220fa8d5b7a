/*
 * Returns the maximum number of columns a synced record type supports, read from SyncConfig as an
 * integer.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.sources.schema.SyncConfig;

/**
 * Fetches the max number of supported columns for Synced Record Types.
 * <p>
 * Parameters:
 * <p>
 * None
 */
public class GetSyncedRecordsColumnLimit extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "getSyncedRecordsColumnLimit");
  private static final long serialVersionUID = 1L;
  /**
   * Transient, so Java serialization skips it.
   */
  private final transient SyncConfig syncConfig;

  public GetSyncedRecordsColumnLimit(SyncConfig syncConfig) {
    this.syncConfig = syncConfig;
  }

  @Override
  public Value eval(EvalPath epath, Value[] param, AppianScriptContext context) {
    // No argument check is made, so any arguments are ignored. The limit is read from the config
    // on each call, not cached.
    return Type.INTEGER.valueOf(syncConfig.getSyncedRecordsColumnLimit());
  }
}
