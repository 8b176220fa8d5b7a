// Stand-in for the platform: a function node that receives its argument trees unevaluated and evaluates them itself.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.monitoring.ReevaluationMetrics;
import com.torneno.sail.SyntheticMetric;

import java.util.Objects;

public abstract class SpecialFunction extends Tree {
  private static final long serialVersionUID = 1L;
  protected final TokenText source;
  protected final Id id;
  protected final Args args;
  private final EvalPath lexicalEvalPath;
  private final transient AppianScriptContext lexicalContext;
  private final Type castType;

  protected SpecialFunction(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id,
      Args args) {
    this(lexicalEvalPath, lexicalContext, source, id, args, null);
  }

  protected SpecialFunction(SpecialFunction copy, Type castType) {
    this(copy.lexicalEvalPath, copy.lexicalContext, copy.source, copy.id, copy.args, castType);
  }

  protected SpecialFunction(SpecialFunction copy, Tree[] body) {
    this(copy.lexicalEvalPath, copy.lexicalContext, copy.source, copy.id, copy.args.withBody(body), copy.castType);
  }

  private SpecialFunction(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id, Args args,
      Type castType) {
    this.lexicalEvalPath = lexicalEvalPath;
    this.lexicalContext = lexicalContext;
    this.source = source;
    this.id = id;
    this.args = args;
    this.castType = castType;
  }

  public abstract SpecialFunction withChildren(Tree[] body);

  public abstract Tree withCastType(Type castType);

  protected boolean sameCastType(Type other) {
    return Objects.equals(castType, other);
  }

  public boolean supportsKeywords() {
    return false;
  }

  public String[] getKeywords() {
    return args.getKeywords();
  }

  /** Null when the function takes none. */
  protected String[] getExpectedKeywords() {
    return null;
  }

  @Override
  public Tree[] getBody() {
    return args.getBody();
  }

  @Override
  public Id getId() {
    return id;
  }

  /** A missing argument is a null entry. */
  protected Tree[] reorderKeywords(Tree[] body) throws ScriptException {
    String[] used = args.getKeywords();
    String[] expected = getExpectedKeywords();
    if (used == null || expected == null) {
      return body;
    }
    int[] positions = Args.positions(used, expected, source);
    Tree[] ordered = new Tree[Math.max(expected.length, body.length)];
    for (int i = 0; i < body.length; i++) {
      ordered[positions[i]] = body[i];
    }
    return ordered;
  }

  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    if (args.getKeywords() != null && !supportsKeywords()) {
      throw new ParseTreeException(source + " does not take keyword arguments");
    }
    EvalPath path = lexicalEvalPath != null ? lexicalEvalPath : evalPath;
    AppianScriptContext scope = lexicalContext != null ? lexicalContext : context;
    ReevaluationMetrics metrics = scope.getExpressionEnvironment().getReevaluationMetrics();
    SyntheticMetric call = metrics.startCall(source.toString());
    try {
      Value<?> result = eval0(path, scope, args.getBody());
      return castType == null ? result : castType.cast(result, scope);
    } finally {
      metrics.stopCall(call);
    }
  }

  protected abstract Value eval0(EvalPath evalPath, AppianScriptContext context, Tree[] body) throws ScriptException;

  protected abstract Value eval(EvalPath evalPath, AppianScriptContext context, Value[] body) throws ScriptException;

  protected abstract Tree defer0(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext);

  @Override
  protected void print(StringBuilder sb, int indent) {
    sb.append(source);
    printArguments(sb, indent, args.getBody(), args.getKeywords(), "(", ")");
  }
}
