// Stand-in for the platform: the getRecordField expression function.
package com.torneno.record.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;

public class GetRecordFieldFunction extends Function {
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "getRecordField");

  @Override
  public Value eval(EvalPath evalPath, Value<?>[] values, AppianScriptContext context) {
    // Always throws here; the platform's getRecordField evaluates the call instead.
    throw new UnsupportedOperationException("getRecordField is the platform's own function; the stand-in does not evaluate it");
  }
}
