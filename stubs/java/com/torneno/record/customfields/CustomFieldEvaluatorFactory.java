// Stand-in for the platform: builds the evaluator of a record type's custom fields over source rows.
package com.torneno.record.customfields;

import com.torneno.core.API;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.record.entities.RecordSourceFieldCfg;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFieldEvaluatorFactory {
  // Source fields are bound by field name; a custom field that fails to evaluate gets a warning.
  public CustomFieldEvaluator buildEvaluator(String recordTypeUuid, ReadOnlyRecordSource recordSource) {
    return row -> {
      AppianBindings bindings = new AppianBindings();
      for (ReadOnlyRecordSourceField field : recordSource.getSourceFieldsReadOnly()) {
        Type<?> type = Type.getType(field.getType());
        Object raw = row.get(field.getSourceFieldName());
        bindings.set(new Id(Domain.SYS, field.getFieldName()), type == null ? Value.valueOf(null, raw) : API.javaToCore(type.getTypeId(), raw));
      }
      AppianScriptContext context = AppianScriptContextBuilder.init().bindings(bindings).build();
      List<CustomFieldAndResult> results = new ArrayList<>();
      Map<String, CustomFieldEvaluationWarning> warnings = new HashMap<>();
      for (ReadOnlyRecordSourceField field : recordSource.getCustomFieldsReadOnly()) {
        Type<?> type = Type.getType(field.getType());
        String expression = field instanceof RecordSourceFieldCfg ? ((RecordSourceFieldCfg) field).getCustomFieldExpr() : null;
        try {
          Value<?> value = ExpressionEvaluator.evalWithContext(expression, context);
          results.add(new CustomFieldAndResult(field, type == null ? value : type.cast(value, context)));
        } catch (ScriptException | RuntimeException e) {
          results.add(new CustomFieldAndResult(field, type == null ? Type.NULL.nullValue() : type.nullValue()));
          warnings.put(field.getUuid(), new CustomFieldEvaluationWarning(e.getMessage()));
        }
      }
      return new CustomFieldEvaluationResult(results, warnings);
    };
  }
}
