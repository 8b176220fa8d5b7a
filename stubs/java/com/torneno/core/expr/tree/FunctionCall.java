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

public class FunctionCall extends TreeEvaluable {
  private static final long serialVersionUID = 1L;
  private final TokenText source;
  private final Id id;

  public FunctionCall(TokenText source, Id id, Tree[] body, String[] keywords) {
    super(body, keywords);
    this.source = source;
    this.id = id;
  }

  /** The function name as written, e.g. a!applyvalidations. */
  public String getName() {
    return source.toString();
  }

  @Override
  public Id getId() {
    return id;
  }

  @Override
  public void accept(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }

  /** Evaluates the call, timed as a call metric when a synthetic metric is running. */
  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    ReevaluationMetrics metrics = context.getExpressionEnvironment().getReevaluationMetrics();
    SyntheticMetric call = metrics.startCall(getName());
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

  /** Places positional arguments first and keyword arguments at their keyword's index; gaps become null values. */
  private Value<?>[] toPositions(Value<?>[] evaluated, String[] used, String[] declared) throws ParseTreeException {
    if (used == null) {
      return evaluated;
    }
    Value<?>[] positions = new Value<?>[Math.max(evaluated.length, declared == null ? 0 : declared.length)];
    int count = 0;
    boolean keywordSeen = false;
    for (int i = 0; i < evaluated.length; i++) {
      int position;
      if (used[i] == null) {
        if (keywordSeen) {
          throw new ParseTreeException("A positional argument follows a keyword argument in " + getName());
        }
        position = i;
      } else {
        keywordSeen = true;
        position = indexOf(declared, used[i]);
        if (position < 0) {
          throw new ParseTreeException("Invalid keyword " + used[i] + " for " + getName());
        }
      }
      if (positions[position] != null) {
        throw new ParseTreeException("The argument " + (used[i] == null ? position + 1 : used[i])
            + " is given twice to " + getName());
      }
      positions[position] = evaluated[i];
      count = Math.max(count, position + 1);
    }
    Value<?>[] result = Arrays.copyOf(positions, count);
    for (int i = 0; i < count; i++) {
      if (result[i] == null) {
        result[i] = Type.NULL.nullValue();
      }
    }
    return result;
  }

  private static int indexOf(String[] declared, String keyword) {
    if (declared != null) {
      for (int i = 0; i < declared.length; i++) {
        if (declared[i].equalsIgnoreCase(keyword)) {
          return i;
        }
      }
    }
    return -1;
  }

  @Override
  protected void print(StringBuilder sb, int indent) {
    sb.append(source);
    printArguments(sb, indent, getBody(), getKeywords(), "(", ")");
  }
}
