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
    this.lexicalEvalPath = lexicalEvalPath;
    this.lexicalContext = lexicalContext;
    this.source = source;
    this.id = id;
    this.args = args;
    this.castType = null;
  }

  protected SpecialFunction(SpecialFunction copy, Type castType) {
    this.lexicalEvalPath = copy.lexicalEvalPath;
    this.lexicalContext = copy.lexicalContext;
    this.source = copy.source;
    this.id = copy.id;
    this.args = copy.args;
    this.castType = castType;
  }

  protected SpecialFunction(SpecialFunction copy, Tree[] body) {
    this.lexicalEvalPath = copy.lexicalEvalPath;
    this.lexicalContext = copy.lexicalContext;
    this.source = copy.source;
    this.id = copy.id;
    this.args = copy.args.withBody(body);
    this.castType = copy.castType;
  }

  public abstract SpecialFunction withChildren(Tree[] body);

  public abstract Tree withCastType(Type castType);

  protected boolean sameCastType(Type other) {
    return Objects.equals(castType, other);
  }

  public boolean supportsKeywords() {
    return false;
  }

  /** The keywords used in the call, parallel to the body (null when none is used). */
  public String[] getKeywords() {
    return args.getKeywords();
  }

  /** The keywords the function declares, in position order; null when it takes none. */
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

  /** The body ordered by the expected keywords; a missing argument is a null entry. */
  protected Tree[] reorderKeywords(Tree[] body) throws ScriptException {
    String[] used = args.getKeywords();
    String[] expected = getExpectedKeywords();
    if (used == null || expected == null) {
      return body;
    }
    Tree[] ordered = new Tree[Math.max(expected.length, body.length)];
    boolean keywordSeen = false;
    for (int i = 0; i < body.length; i++) {
      int position = i;
      if (used[i] != null) {
        keywordSeen = true;
        position = -1;
        for (int k = 0; k < expected.length; k++) {
          if (expected[k].equalsIgnoreCase(used[i])) {
            position = k;
          }
        }
        if (position < 0) {
          throw new ParseTreeException("Invalid keyword " + used[i] + " for " + source);
        }
      } else if (keywordSeen) {
        throw new ParseTreeException("A positional argument follows a keyword argument in " + source);
      }
      if (ordered[position] != null) {
        throw new ParseTreeException("The argument at position " + (position + 1) + " is given twice to " + source);
      }
      ordered[position] = body[i];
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
