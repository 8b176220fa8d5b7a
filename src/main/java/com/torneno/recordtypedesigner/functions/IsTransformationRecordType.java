/*
 * Exposes an expression function that asks the injected DatabaseSchemaAnalyzer whether the record
 * type with the given UUID is a transformation record type, and returns a boolean value. Metadata
 * lookup failures are logged with the UUID and answered with false instead of being propagated.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.objecttemplates.core.DesignObjectMetadataHelperException;
import com.torneno.objecttemplates.templaterecipehelper.datatype.DatabaseSchemaAnalyzer;

import org.apache.log4j.Logger;

public class IsTransformationRecordType extends Function {

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "isTransformationRecordType");

  /**
   * This keyword name lets callers pass the UUID by name.
   */
  private static final String[] KEYWORDS = { "recordTypeUuid" };

  private final transient DatabaseSchemaAnalyzer databaseSchemaAnalyzer;

  private static final Logger LOG = Logger.getLogger(IsTransformationRecordType.class);

  public IsTransformationRecordType(DatabaseSchemaAnalyzer databaseSchemaAnalyzer) {
    this.databaseSchemaAnalyzer = databaseSchemaAnalyzer;
  }

  @Override
  public String[] getKeywords() {
    // A clone is returned, so callers cannot change the shared static array.
    return KEYWORDS.clone();
  }

  @Override
  public Value<?> eval(EvalPath evalPath, Value<?>[] args, AppianScriptContext context) throws ScriptException {
    check(args, 1, 1);

    // The argument's stored value is converted with toString, so it must be non-null at this
    // point, which is outside the try block.
    String recordTypeUuid = args[0].getValue().toString();

    try {
      boolean isTransformationRecordType = databaseSchemaAnalyzer.isTransformationRecordType(recordTypeUuid);
      return isTransformationRecordType ? Value.TRUE : Value.FALSE;
    } catch (DesignObjectMetadataHelperException e) {
      LOG.error("There was a problem determining whether a Record Type is a Transformation Record Type: " + recordTypeUuid, e);
      // An analyzer failure maps to false, so the caller receives the same result as for a record
      // type that is not a transformation record type.
      return Value.FALSE;
    }
  }
}
