// Stand-in for the platform: a parsed expression, its tree and its evaluation.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

public class Parse {
  private final Tree tree;

  Parse(Tree tree) {
    this.tree = tree;
  }

  public Tree getParseTree() {
    return tree;
  }

  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    return tree.eval(evalPath, context);
  }

  /** Evaluates in a fresh context with no bindings. */
  public Value<?> eval() throws ScriptException {
    return tree.eval(new EvalPath(), AppianScriptContextBuilder.init().build());
  }
}
