/*
 * Breaks a record source UUID into levelled path entries, each a dictionary holding an integer
 * level and a string id. The source type name selects the shape: expression sources yield three
 * levels from their full, partial and incremental sync expression UUIDs, and other sources yield
 * the source system key followed by the table name. If resolving the type or parsing the UUID
 * throws IllegalArgumentException, the raw UUID comes back as the only level-1 entry.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.xbr.SupportsSyncExpression;
import com.torneno.core.data.ImmutableDictionary;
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
import com.torneno.record.sources.urn.SourceTableUrnParser;

import java.util.function.BiFunction;

public class GetPathsFromSourceUuid extends Function {
  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "getPathsFromSourceUuid");

  private static final String LEVEL_KEY = "level";
  private static final String ID_KEY = "id";

  private final transient SourceTableUrnParser sourceTableUrnParser;

  public GetPathsFromSourceUuid(final SourceTableUrnParser sourceTableUrnParser) {
    this.sourceTableUrnParser = sourceTableUrnParser;
  }

  @Override
  public String[] getKeywords() {
    // Keyword order matches eval's positional reads: index 0 is sourceUuid and index 1 is
    // recordSourceType.
    return new String[]{"sourceUuid", "recordSourceType"};
  }

  @Override
  public Value eval(final EvalPath evalPath, final Value[] values, final AppianScriptContext appianScriptContext) throws ScriptException
  {
    check(values, 2, 2);
    String sourceUuid = values[0].getValue().toString();
    String recordSourceType = values[1].getValue().toString();

    try {
      RecordSourceType sourceType = RecordSourceType.valueOf(recordSourceType);
      SourceTableUrn tableUrn = sourceTableUrnParser.parse(sourceType, sourceUuid);
      // Builds one level entry with the same keys the fallback branch uses.
      BiFunction<Integer, String, ImmutableDictionary> getMap = (level, id) -> ImmutableDictionary.of(
          LEVEL_KEY, Type.INTEGER.valueOf(level),
          ID_KEY, Type.STRING.valueOf(id));

      if (RecordSourceType.EXPRESSION.equals(sourceType)) {
        // The cast requires the parser to return a SupportsSyncExpression for EXPRESSION sources;
        // a ClassCastException here is not caught by the fallback below.
        SupportsSyncExpression exprTableUrn = (SupportsSyncExpression) tableUrn;
        // Partial and incremental sync UUIDs are optional; when absent, their entries carry a null
        // id but are still listed, so expression paths always have three entries.
        return Type.LIST_OF_MAP
            .valueOf(
                new ImmutableDictionary[]{
                    getMap.apply(1, exprTableUrn.getFullSyncExpressionUuid()),
                    getMap.apply(2, exprTableUrn.getPartialSyncExpressionUuid().orElse(null)),
                    getMap.apply(3, exprTableUrn.getIncrementalSyncExpressionUuid().orElse(null))
                });
      } else {
        return Type.LIST_OF_MAP
            .valueOf(
                new ImmutableDictionary[]{
                    getMap.apply(1, tableUrn.getSourceSystemKey()),
                    getMap.apply(2, tableUrn.getTableName())
                });
      }
    } catch (IllegalArgumentException  e) {
      // Reached for an IllegalArgumentException from anywhere in the block; for a type name that
      // is not a RecordSourceType constant, the result is [{level: 1, id: sourceUuid}].
      return Type.LIST_OF_MAP
          .valueOf(
              new ImmutableDictionary[]{
                  ImmutableDictionary.of(
                      LEVEL_KEY, Type.INTEGER.valueOf(1),
                      ID_KEY, Type.STRING.valueOf(sourceUuid)
                  )
              });
    }
  }
}
