/*
 * Zero-argument script function that reads the record type designer configuration and returns its
 * expression rule object count threshold as an integer.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.RecordTypeDesignerNonSyncedExpressionBackedRecordConfig;
import com.torneno.suite.cfg.ConfigurationFactory;

public class GetExpressionRuleObjectCountThreshold extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "rtd_getExpressionRuleObjectCountThreshold");

  @Override
  public Value eval(final EvalPath evalPath, final Value[] values, final AppianScriptContext appianScriptContext) {
    // Exactly zero arguments are allowed, so check rejects any value that is passed.
    check(values, 0, 0);

    // The configuration is looked up on every evaluation rather than kept in a field.
    final RecordTypeDesignerNonSyncedExpressionBackedRecordConfig config = ConfigurationFactory.getConfiguration(RecordTypeDesignerNonSyncedExpressionBackedRecordConfig.class);
    return Type.INTEGER.valueOf(config.getExpressionRuleObjectCountThreshold());
  }

}
