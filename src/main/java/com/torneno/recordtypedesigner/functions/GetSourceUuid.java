/*
 * Exposes an expression function that builds a source table URN from a record source type name, a
 * source system key and a table name, and returns the URN as text. The injected
 * SourceTableUrnGenerator builds the URN, and this class only converts the arguments and the
 * result.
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
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnGenerator;

/**
 * fn:getSourceUuid(<recordSourceTypeString: Text>, <sourceSystemKey: Text>, <tableName: Text>)Text
 */
public class GetSourceUuid extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "getSourceUuid");
  private static final long serialVersionUID = 1L;

  private final transient SourceTableUrnGenerator sourceTableUrnGenerator;

  public GetSourceUuid(SourceTableUrnGenerator sourceTableUrnGenerator) {
    this.sourceTableUrnGenerator = sourceTableUrnGenerator;
  }

  @Override
  public Value<?> eval(EvalPath evalPath, Value<?>[] args, AppianScriptContext context) throws ScriptException {
    // Exactly three arguments are required.
    check(args, 3, 3);

    String recordSourceType = args[0].toString();
    String sourceSystemKey = args[1].toString();
    String tableName = args[2].toString();
    
    // Enum valueOf needs the first argument's text to match a RecordSourceType constant name
    // exactly, including case; any other text throws IllegalArgumentException.
    SourceTableUrn sourceTableUrn =  sourceTableUrnGenerator.generate(RecordSourceType.valueOf(recordSourceType),sourceSystemKey, tableName);

    return Type.STRING.valueOf(sourceTableUrn.toString());
  }
}
