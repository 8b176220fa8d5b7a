/*
 * Validates a list of record field names through RecordFieldNameValidator, restricted to the
 * selected indices, and returns the validator's results as a list of maps.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValidateRecordFieldNames extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "validateRecordFieldNames");
  private static final long serialVersionUID = 1L;
  private static final String[] KEYWORDS = {"fieldNames", "selectedIndices"};
  private final transient RecordFieldNameValidator recordFieldNameValidator;

  public ValidateRecordFieldNames(RecordFieldNameValidator recordFieldNameValidator) {
    setKeywords(KEYWORDS);
    this.recordFieldNameValidator = recordFieldNameValidator;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    check(value, 2, 2);
    // A null first argument becomes an empty array, so the validator never receives a null name
    // list.
    String[] fieldNames =
        value[0].isNull() ? new String[0] :
        Type.LIST_OF_STRING.castStorage(value[0], context);
    Integer[] arrSelectedIndices  = value[1].isNull() ? new Integer[0] :
        Type.LIST_OF_INTEGER.castStorage(value[1], context);
    // Starts as an empty mutable list and is replaced by a fixed-size Arrays.asList view when
    // indices are given. A null second argument therefore passes an empty list.
    List<Integer> selectedFieldIndices = new ArrayList<>();
    if (!value[1].isNull()) {
      selectedFieldIndices = Arrays.asList(arrSelectedIndices);
    }
    // Each dictionary the validator returns becomes one map in the returned list.
    ImmutableDictionary[] validations = recordFieldNameValidator.validateRecordFieldNames(fieldNames, selectedFieldIndices);
    return Type.LIST_OF_MAP.valueOf(validations);
  }

}
