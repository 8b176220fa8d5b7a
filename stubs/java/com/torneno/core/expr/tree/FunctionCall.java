// Stand-in for the platform: a call of a registered function; arguments are evaluated first, keywords map to positions.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.monitoring.ReevaluationMetrics;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.sail.SyntheticMetric;

import java.util.Arrays;
import java.util.Locale;

public class FunctionCall extends TreeEvaluable {
  private static final long serialVersionUID = 1L;
  private final TokenText source;
  private final Id id;

  public FunctionCall(TokenText source, Id id, Tree[] body, String[] keywords) {
    super(body, keywords);
    this.source = source;
    this.id = id;
  }

  /** Lower case whatever the spelling, e.g. a!applyvalidations. */
  public String getName() {
    return source.toString().toLowerCase(Locale.ROOT);
  }

  @Override
  public Id getId() {
    return id;
  }

  @Override
  public void accept(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }

  /** Timed as a call metric, named as written, when a synthetic metric is running. */
  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    ReevaluationMetrics metrics = context.getExpressionEnvironment().getReevaluationMetrics();
    SyntheticMetric call = metrics.startCall(source.toString());
    try {
      return call(evalPath, context);
    } finally {
      metrics.stopCall(call);
    }
  }

  protected Value<?> call(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    Function function = ExpressionEvaluator.getFunction(id);
    if (function == null) {
      throw new ParseTreeException("Invalid function " + getName() + " (not available)");
    }
    Tree[] body = getBody();
    Value<?>[] evaluated = new Value<?>[body.length];
    for (int i = 0; i < body.length; i++) {
      evaluated[i] = body[i].eval(evalPath.addPosition(i), context);
    }
    return function.eval(evalPath, toPositions(evaluated, getKeywords(), function.getKeywords()), context);
  }

  /** Gaps before the last given argument become null values. */
  private Value<?>[] toPositions(Value<?>[] evaluated, String[] used, String[] declared) throws ParseTreeException {
    if (used == null) {
      return evaluated;
    }
    int[] positions = Args.positions(used, declared, getName());
    Value<?>[] result = new Value<?>[Arrays.stream(positions).max().orElse(-1) + 1];
    Arrays.fill(result, Type.NULL.nullValue());
    for (int i = 0; i < evaluated.length; i++) {
      result[positions[i]] = evaluated[i];
    }
    return result;
  }

  @Override
  protected void print(StringBuilder sb, int indent) {
    sb.append(source);
    printArguments(sb, indent, getBody(), getKeywords(), "(", ")");
  }
}
