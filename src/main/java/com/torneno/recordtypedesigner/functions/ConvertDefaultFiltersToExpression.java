/*
 * Turns a list of query filter values and a record type UUID into a filter expression string in
 * display form. eval converts the first argument from a script value to a typed value and then
 * into filter beans, building each QueryFilter with the shared TypeService, and casts the second
 * argument to a string. convertToDisplayForm then renders the filters in stored form, wraps that
 * text as a stored Expression and returns its display version.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.common.query.Filter;
import com.torneno.common.query.QueryCdtToBeanConverter;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.ExpressionTransformationState;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.service.FilterExpressionFactory;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.QueryFilter;

import java.util.List;

public class ConvertDefaultFiltersToExpression extends Function {
  public static final String FN_NAME = "convertDefaultFiltersToExpression";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private final QueryCdtToBeanConverter<TypedValue> queryCdtToBeanConverter;
  private final TypeService typeService;

  public ConvertDefaultFiltersToExpression(
      QueryCdtToBeanConverter<TypedValue> queryCdtToBeanConverter,
      TypeService typeService) {
    this.queryCdtToBeanConverter = queryCdtToBeanConverter;
    this.typeService = typeService;
  }

  @Override
  public Value eval(final EvalPath evalPath, final Value[] values,
      final AppianScriptContext appianScriptContext) throws ScriptException {
    // Arguments are read by position: index 0 holds the filters and index 1 holds the record type
    // UUID.
    final List<Filter<TypedValue>> filters = queryCdtToBeanConverter.convertToFilterBeanList(
        ServerAPI.valueToTypedValue(values[0]), (x) -> new QueryFilter(x, typeService));
    final String recordTypeUuid = Type.STRING.castStorage(values[1], appianScriptContext);
    return Type.STRING.valueOf(convertToDisplayForm(filters, recordTypeUuid));
  }

  /**
   * Package-private, so the conversion can be called with filter beans directly, without
   * evaluating the script function; a new FilterExpressionFactory is created on each call.
   */
  String convertToDisplayForm(final List<Filter<TypedValue>> filters, final String recordTypeUuid) {
    final FilterExpressionFactory filterExpressionFactory = new FilterExpressionFactory();
    final String storedExpression = filterExpressionFactory.getAsStoredForm(filters, recordTypeUuid);
    // Marking the text STORED tells Expression which form it is in before getDisplayExpression
    // derives the display form.
    final Expression convertedExpression = Expression.of(storedExpression, ExpressionTransformationState.STORED);
    return convertedExpression.getDisplayExpression();
  }
}
