// Stand-in for the platform: a list written in braces, {a, b}, whose items are expressions.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

public class ListTree extends TreeEvaluable {
  private static final long serialVersionUID = 1L;

  public ListTree(Tree[] items) {
    super(items, null);
  }

  /** Typed when all items share one type, else a list of any. */
  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    Tree[] items = getBody();
    Value<?>[] values = new Value<?>[items.length];
    for (int i = 0; i < items.length; i++) {
      values[i] = items[i].eval(evalPath.addPosition(i), context);
    }
    return Value.valueOf(context.getSession(), values);
  }

  @Override
  protected void print(StringBuilder sb, int indent) {
    printArguments(sb, indent, getBody(), null, "{", "}");
  }
}
