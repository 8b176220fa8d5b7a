/*
 * Lists the record type UUIDs that the RecordLevelSecurityImpactAnalyzer reports as impacted by
 * one custom field of a given record type. eval resolves keyword parameters through the helper,
 * passes the field and record type to the analyzer, optionally drops the queried record type
 * itself, and returns what remains as a list of strings.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.service.RecordLevelSecurityImpactAnalyzer;

import java.util.Set;

public class GetImpactedSecurityCfgsForRecordField extends Function {
  private static final long serialVersionUID = 1L;

  public static final String FN_NAME = "getImpactedSecurityCfgsForRecordField";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final String PARAM_CUSTOM_FIELD_UUID = "customFieldUuid";
  private static final String PARAM_RECORD_TYPE_UUID = "recordTypeUuid";
  private static final String PARAM_EXCLUDE_BASE_RECORD_TYPE_UUID = "excludeBaseRecordTypeUuid";

  /**
   * Built against this function: customFieldUuid and recordTypeUuid are declared required and
   * non-null, while excludeBaseRecordTypeUuid may be omitted.
   */
  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(PARAM_CUSTOM_FIELD_UUID)
      .requiredNotNull(PARAM_RECORD_TYPE_UUID)
      .optional(PARAM_EXCLUDE_BASE_RECORD_TYPE_UUID)
      .build(this);

  private final transient RecordLevelSecurityImpactAnalyzer recordLevelSecurityImpactAnalyzer;

  public GetImpactedSecurityCfgsForRecordField(
      RecordLevelSecurityImpactAnalyzer recordLevelSecurityImpactAnalyzer) {
    this.recordLevelSecurityImpactAnalyzer = recordLevelSecurityImpactAnalyzer;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext appianScriptContext)
      throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(values);

    final String customFieldUuid = params.getString(PARAM_CUSTOM_FIELD_UUID);
    final String recordTypeUuid = params.getString(PARAM_RECORD_TYPE_UUID);
    // Defaults to false, so the queried record type stays in the result unless the caller asks for
    // it to be removed.
    final boolean excludeBaseRecordTypeUuid = params.getBoolean(PARAM_EXCLUDE_BASE_RECORD_TYPE_UUID, false);

    // The single field UUID is wrapped in a one-element immutable set because the analyzer takes a
    // set of field UUIDs.
    Set<String> impactedRecordTypeUuids = recordLevelSecurityImpactAnalyzer.getImpactedRecordTypeUuids(Set.of(customFieldUuid), recordTypeUuid);
    if (excludeBaseRecordTypeUuid) {
      // Removes from the analyzer's returned set in place, so that set must be mutable; if the
      // record type is not in it, nothing changes.
      impactedRecordTypeUuids.remove(recordTypeUuid);
    }
    // List order follows the iteration order of the returned set.
    return Type.LIST_OF_STRING.valueOf(impactedRecordTypeUuids.toArray(String[]::new));
  }
}
