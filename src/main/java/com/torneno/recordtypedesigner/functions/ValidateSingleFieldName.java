/*
 * Validates one record field name against the existing names through RecordFieldNameValidator and
 * returns the outcome as a single map. A null name skips validation and returns the validator's
 * valid map.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.recordtypedesigner.RecordFieldNameValidator;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class ValidateSingleFieldName extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "validateSingleFieldName");
  private static final long serialVersionUID = 1L;
  private static final String[] KEYWORDS = {"fieldName", "existingFieldNames"};
  private final transient RecordFieldNameValidator recordFieldNameValidator;

  public ValidateSingleFieldName(RecordFieldNameValidator recordFieldNameValidator) {
    setKeywords(KEYWORDS);
    this.recordFieldNameValidator = recordFieldNameValidator;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    // Exactly two arguments are required.
    check(value, 2, 2);
    Value fieldNameValue = value[0];
    Value existingFieldNamesValue = value[1];
    // A null field name returns early with the validator's valid map, so the existing names are
    // never cast or checked.
    if (fieldNameValue.isNull()) {
      return Type.MAP.valueOf(ImmutableDictionary.of(recordFieldNameValidator.getValidMap()));
    }
    String fieldName = Type.STRING.castStorage(fieldNameValue, context);
    // A null list of existing names is treated as an empty array, so the name is checked against
    // nothing.
    String[] existingFieldNames =
        existingFieldNamesValue.isNull() ? new String[0] :
            Type.LIST_OF_STRING.castStorage(existingFieldNamesValue, context);
    // The validator's single dictionary is returned as the function's map value.
    ImmutableDictionary validation = recordFieldNameValidator.validateSingleFieldName(fieldName, existingFieldNames);
    return Type.MAP.valueOf(validation);
  }

}
