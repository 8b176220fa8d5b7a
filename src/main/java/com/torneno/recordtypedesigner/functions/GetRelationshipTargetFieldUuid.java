package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.objecttemplates.core.DesignObjectMetadataHelperException;
import com.torneno.objecttemplates.templaterecipehelper.datatype.DatabaseSchemaAnalyzer;

import org.apache.log4j.Logger;

/**
 * This function retrieves the internal uuid of the field on the target of a relationship field given the parent record type's
 * uuid. If it cannot be resolved, the error is logged and a null string is returned.
 */
public class GetRelationshipTargetFieldUuid extends Function {
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "getRelationshipTargetFieldUuid");
  /**
   * The only argument is the parent record type uuid.
   */
  private static final String[] KEYWORDS = {"recordTypeUuid"};
  private final transient DatabaseSchemaAnalyzer databaseSchemaAnalyzer;
  private static final Logger LOG = Logger.getLogger(GetRelationshipTargetFieldUuid.class);

  public GetRelationshipTargetFieldUuid(DatabaseSchemaAnalyzer databaseSchemaAnalyzer) {
    this.databaseSchemaAnalyzer = databaseSchemaAnalyzer;
  }

  @Override
  public String[] getKeywords() {
    // Returns a copy so callers cannot alter the shared keyword array.
    return KEYWORDS.clone();
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);

    String recordTypeUuid = value[0].getValue().toString();

    // A resolution failure is logged with the uuid and returned as a null string instead of being
    // raised. Other exceptions propagate to the caller.
    try {
      return Type.STRING.valueOf(databaseSchemaAnalyzer.resolveRelationshipTargetFieldUuid(recordTypeUuid));
    } catch (DesignObjectMetadataHelperException e) {
      LOG.error("There was a problem resolving the relationship target field for the record type with uuid: " + recordTypeUuid, e);
      return Type.STRING.nullValue();
    }
  }
}
