// Stand-in for the platform: a source filter read from a!queryLogicalExpression/a!queryFilter text and applied as SQL.
package com.torneno.record.sources.systemconnector;

import com.torneno.common.query.Filter;
import com.torneno.common.query.FilterOperator;
import com.torneno.common.query.LogicalExpression;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.ListTree;
import com.torneno.record.datasync.error.SourceFilterInvalidException;
import com.torneno.record.datasync.error.SourceFilterInvalidException.Reason;
import com.torneno.type.AppianTypeLong;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.UnaryOperator;

public class SourceQueryFilter implements LogicalExpression<Object> {
  private static final Set<Long> VALUE_TYPE_IDS = Set.of(AppianTypeLong.NULL, AppianTypeLong.INTEGER, AppianTypeLong.DOUBLE,
      AppianTypeLong.STRING, AppianTypeLong.BOOLEAN, AppianTypeLong.TIMESTAMP, AppianTypeLong.USERNAME);
  private final boolean and;
  private final List<Condition> conditions = new ArrayList<>();
  private final List<SourceQueryFilter> nested = new ArrayList<>();

  private SourceQueryFilter(boolean and) {
    this.and = and;
  }

  // Argument values are evaluated in the context; anything but query filters is refused with the reason.
  public static SourceQueryFilter parse(String text, AppianScriptContext context) {
    try {
      return read(ParseFactory.create(text).getParseTree(), context);
    } catch (ScriptException e) {
      throw new SourceFilterInvalidException(Reason.EXPRESSION_EVALUATION_ERROR, e, List.of());
    }
  }

  private static SourceQueryFilter read(Tree tree, AppianScriptContext context) {
    if (isCall(tree, "queryfilter")) {
      SourceQueryFilter filter = new SourceQueryFilter(true);
      filter.conditions.add(new Condition(tree, context));
      return filter;
    }
    if (!isCall(tree, "querylogicalexpression")) {
      throw new SourceFilterInvalidException(Reason.LOGICAL_EXPRESSION_EXPECTED);
    }
    Tree[] args = arguments(tree, "operator", "filters", "logicalExpressions");
    String operator = args[0] == null ? "AND" : eval(args[0], context).toString().toUpperCase();
    if (!operator.equals("AND") && !operator.equals("OR")) {
      throw invalid(new IllegalArgumentException("Unknown logical operator " + operator));
    }
    SourceQueryFilter filter = new SourceQueryFilter(operator.equals("AND"));
    for (Tree item : items(args[1])) {
      filter.conditions.add(new Condition(item, context));
    }
    for (Tree item : items(args[2])) {
      filter.nested.add(read(item, context));
    }
    return filter;
  }

  // Nested logical expressions included.
  public List<Condition> getConditions() {
    List<Condition> all = new ArrayList<>(conditions);
    nested.forEach(filter -> all.addAll(filter.getConditions()));
    return all;
  }

  // column gives the SQL column of a field name; the values are appended to params.
  String toSql(UnaryOperator<String> column, List<Object> params) {
    if (conditions.isEmpty() && nested.isEmpty()) {
      return "1=1";
    }
    StringJoiner sql = new StringJoiner(and ? " AND " : " OR ", "(", ")");
    conditions.forEach(condition -> sql.add(condition.toSql(column, params)));
    nested.forEach(filter -> sql.add(filter.toSql(column, params)));
    return sql.toString();
  }

  private static boolean isCall(Tree tree, String key) {
    return tree instanceof FunctionCall && tree.getId().getKey().equals(key);
  }

  private static Tree[] arguments(Tree call, String... names) {
    Tree[] body = call.getBody();
    String[] keywords = ((FunctionCall) call).getKeywords();
    Tree[] args = new Tree[names.length];
    for (int i = 0; i < body.length; i++) {
      int at = i;
      if (keywords != null && keywords[i] != null) {
        at = -1;
        for (int k = 0; k < names.length; k++) {
          at = names[k].equalsIgnoreCase(keywords[i]) ? k : at;
        }
      }
      if (at < 0 || at >= names.length) {
        throw invalid(new IllegalArgumentException("Invalid argument " + (i + 1) + " of " + call.getId().getOriginalKey()));
      }
      args[at] = body[i];
    }
    return args;
  }

  private static Tree[] items(Tree tree) {
    return tree == null ? new Tree[0] : tree instanceof ListTree ? tree.getBody() : new Tree[] {tree};
  }

  private static Value<?> eval(Tree tree, AppianScriptContext context) {
    try {
      return tree.eval(new EvalPath(), context).getRuntimeValue();
    } catch (ScriptException | RuntimeException e) {
      throw invalid(e);
    }
  }

  private static SourceFilterInvalidException invalid(Exception cause) {
    return new SourceFilterInvalidException(Reason.EXPRESSION_EVALUATION_ERROR, cause, List.of());
  }

  // One a!queryFilter condition; its value is a list for in, not in and between.
  public static final class Condition implements Filter<Value<?>> {
    private final String field;
    private final FilterOperator operator;
    private final Value<?> value;
    private final List<Value<?>> items = new ArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    Condition(Tree tree, AppianScriptContext context) {
      if (!isCall(tree, "queryfilter")) {
        throw new SourceFilterInvalidException(Reason.LOGICAL_EXPRESSION_EXPECTED);
      }
      Tree[] args = arguments(tree, "field", "operator", "value");
      this.field = args[0] == null ? null : eval(args[0], context).toString();
      String symbol = args[1] == null ? "" : eval(args[1], context).toString();
      this.operator = Arrays.stream(FilterOperator.values()).filter(op -> op.getSymbol().equalsIgnoreCase(symbol.trim()))
          .findFirst().orElseThrow(() -> invalid(new IllegalArgumentException("Unknown filter operator " + symbol)));
      this.value = args[2] == null ? Type.NULL.nullValue() : eval(args[2], context);
      Object storage = value.getValue();
      if (value.getType().isListType() && storage != null) {
        for (int i = 0; i < Array.getLength(storage); i++) {
          Object item = Array.get(storage, i);
          items.add(item instanceof Variant ? ((Variant) item).getRuntimeValue() : ((Type) value.getType().getTypeOf()).valueOf(item));
        }
      } else {
        items.add(value);
      }
      for (Value<?> item : items) {
        if (!VALUE_TYPE_IDS.contains(item.getType().getTypeId())) {
          throw new SourceFilterInvalidException(Reason.UNSUPPORTED_VALUE_TYPE, null, List.of(), item.getType().getTypeName());
        }
      }
    }

    @Override
    public String getField() {
      return field;
    }

    @Override
    public FilterOperator getOperator() {
      return operator;
    }

    @Override
    public Value<?> getValue() {
      return value;
    }

    // The value, or the items of a list value.
    public List<Value<?>> getItems() {
      return items;
    }

    String toSql(UnaryOperator<String> column, List<Object> params) {
      String col = column.apply(field);
      boolean not = operator.name().startsWith("NOT_");
      switch (operator) {
        case IS_NULL:
          return col + " IS NULL";
        case NOT_NULL:
          return col + " IS NOT NULL";
        case IN:
        case NOT_IN:
          if (items.isEmpty() || value.isNull()) {
            return not ? "1=1" : "1=0";
          }
          items.forEach(item -> params.add(jdbc(item)));
          return col + (not ? " NOT IN (" : " IN (") + String.join(", ", Collections.nCopies(items.size(), "?")) + ")";
        case BETWEEN:
          if (items.size() != 2) {
            throw new IllegalArgumentException("The between operator of field " + field + " needs two values");
          }
          params.add(jdbc(items.get(0)));
          params.add(jdbc(items.get(1)));
          return col + " BETWEEN ? AND ?";
        case STARTS_WITH:
        case NOT_STARTS_WITH:
        case ENDS_WITH:
        case NOT_ENDS_WITH:
        case INCLUDES:
        case NOT_INCLUDES:
          String text = single().toString().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
          params.add((operator.name().endsWith("STARTS_WITH") ? "" : "%") + text + (operator.name().endsWith("ENDS_WITH") ? "" : "%"));
          return col + (not ? " NOT LIKE" : " LIKE") + " ? ESCAPE '\\'";
        default:
          params.add(jdbc(single()));
          return col + " " + operator.getSymbol() + " ?";
      }
    }

    private Value<?> single() {
      if (items.size() != 1) {
        throw new IllegalArgumentException("The operator " + operator.getSymbol() + " of field " + field + " needs one value");
      }
      return items.get(0);
    }

    private static Object jdbc(Value<?> item) {
      Object storage = item.getValue();
      if (storage == null) {
        return null;
      }
      if (item.getType() == Type.BOOLEAN) {
        return Integer.valueOf(1).equals(storage);
      }
      return item.getType() == Type.TIMESTAMP ? new Timestamp(Math.round((Double) storage)) : storage;
    }
  }
}
