// Stand-in for the platform: a reference to a design object (such as a record field) written literally in an expression.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

public abstract class LiteralObjectReference extends Tree {
  private static final long serialVersionUID = 1L;

  public abstract String asStoredForm();

  @Override
  public void accept(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }

  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    throw new UnsupportedOperationException("LiteralObjectReference.eval: not in the stand-in yet");
  }

  @Override
  protected void print(StringBuilder sb, int indent) {
    sb.append(asStoredForm());
  }
}
