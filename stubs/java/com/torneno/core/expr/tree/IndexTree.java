// Stand-in for the platform: an index into a value, base[index], such as rv!record[recordType!...fields...].
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

public class IndexTree extends TreeEvaluable {
  private static final long serialVersionUID = 1L;

  public IndexTree(Tree base, Tree index) {
    super(new Tree[] {base, index}, null);
  }

  /** 1-based index. */
  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    Tree[] body = getBody();
    Value<?> base = body[0].eval(evalPath.addPosition(0), context);
    return base.select(new Value[] {body[1].eval(evalPath.addPosition(1), context)}, context);
  }

  @Override
  protected void print(StringBuilder sb, int indent) {
    Tree[] body = getBody();
    sb.append(body[0].toString(false, false)).append('[').append(body[1].toString(false, false)).append(']');
  }
}
