// Stand-in for the platform: a node of a parsed expression, which can print itself and evaluate.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

import java.io.Serializable;

public abstract class Tree implements Serializable {
  private static final long serialVersionUID = 1L;
  int startLine;

  /** 0-based. */
  public int getStartLine() {
    return startLine;
  }

  /** Null for a leaf. */
  public Tree[] getBody() {
    return null;
  }

  /** Null for nodes other than calls and variables. */
  public Id getId() {
    return null;
  }

  public abstract Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException;

  public void accept(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }

  /** References by name in display form, by uuid in stored form. */
  public String toString(boolean pretty, boolean displayForm) {
    StringBuilder sb = new StringBuilder();
    print(sb, pretty ? 0 : -1);
    return displayForm ? ParseFactory.toDisplayForm(sb.toString()) : sb.toString();
  }

  /** Indent is -1 for one line, else the nesting depth. */
  protected abstract void print(StringBuilder sb, int indent);

  @Override
  public String toString() {
    return toString(false, true);
  }

  protected static void printArguments(StringBuilder sb, int indent, Tree[] body, String[] keywords, String open, String close) {
    sb.append(open);
    for (int i = 0; i < body.length; i++) {
      if (i > 0) {
        sb.append(indent < 0 ? ", " : ",");
      }
      if (indent >= 0) {
        sb.append('\n').append("  ".repeat(indent + 1));
      }
      if (keywords != null && keywords[i] != null) {
        sb.append(keywords[i]).append(": ");
      }
      if (body[i] == null) {
        sb.append("null");
      } else {
        body[i].print(sb, indent < 0 ? -1 : indent + 1);
      }
    }
    if (indent >= 0 && body.length > 0) {
      sb.append('\n').append("  ".repeat(indent));
    }
    sb.append(close);
  }
}
