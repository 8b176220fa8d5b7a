package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordReplicaConfigurationComparator;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordType;

/**
 * Reports whether the replica configuration of a working record type still matches its persisted
 * version. It returns TRUE when no replica schema update is needed.
 */
public class IsReplicaSchemaCurrentFunction extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "isReplicaSchemaCurrent");
  private final RecordReplicaConfigurationComparator recordReplicaConfigurationComparator;
  private final RecordTypeFactory recordTypeFactory;
  private final TypeService typeService;

  public IsReplicaSchemaCurrentFunction(RecordReplicaConfigurationComparator recordReplicaConfigurationComparator, RecordTypeFactory recordTypeFactory,
      TypeService typeService) {
    this.recordReplicaConfigurationComparator = recordReplicaConfigurationComparator;
    this.recordTypeFactory = recordTypeFactory;
    this.typeService = typeService;
  }

  @Override
  public String[] getKeywords() {
    return new String[] { "recordType", "persistedRecordType" };
  }

  /**
   * Evaluates whether the replica configuration for the given record type and persisted record type objects match.
   *
   * @param evalPath the path to the Value in the expression
   * @param param    the parameters to the function being evaluated. Both parameters are
   *                 required. The "recordType" parameter is an application's configuration and
   *                 the "persistedRecordType" parameter is the corresponding persisted data.
   * @param context  a representation of the environment in which the script is running
   * @return upon evaluation, returns a Boolean value, "true" when the values don't require a
   *         replica schema update and "false" when they do
   * @throws ScriptException if an error occurs during the function evaluation
   */
  @Override
  public Value eval(EvalPath evalPath, Value[] param, AppianScriptContext context) throws ScriptException {
    // Both arguments are required. Each goes through the same DTO-to-definition conversion, so the
    // two definitions being compared are built the same way.
    check(param, 2, 2);
    RecordType recordType = recordTypeFactory.getRecordType(
        new DesignerDtoRecordType(ServerAPI.valueToTypedValue(param[0]), typeService));
    RecordType persistedRecordType = recordTypeFactory.getRecordType(
        new DesignerDtoRecordType(ServerAPI.valueToTypedValue(param[1]), typeService));
    // Argument order matters. The working definition is passed first and the persisted one second,
    // matching the keyword order.
    boolean isReplicaSchemaCurrent = recordReplicaConfigurationComparator.isReplicaConfigurationCurrent(recordType.getDefinition(),
        persistedRecordType.getDefinition());
    return isReplicaSchemaCurrent ? Value.TRUE : Value.FALSE;
  }
}
