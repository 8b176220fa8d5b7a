// Stand-in for the platform: a node of a parsed expression, which can print itself and evaluate.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

import java.io.Serializable;

public abstract class Tree implements Serializable {
  private static final long serialVersionUID = 1L;
  int startLine;

  /** The 0-based line of the expression text on which this node starts. */
  public int getStartLine() {
    return startLine;
  }

  /** The child nodes (arguments); null for a leaf. */
  public Tree[] getBody() {
    return null;
  }

  /** The name of the called function or referenced variable; null for other nodes. */
  public Id getId() {
    return null;
  }

  public abstract Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException;

  /** Calls the visit method of the visitor that matches this node's kind. */
  public void accept(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }

  /** The expression text of this node, on several lines when pretty; references in display form (names) or stored form (uuids). */
  public String toString(boolean pretty, boolean displayForm) {
    StringBuilder sb = new StringBuilder();
    print(sb, pretty ? 0 : -1);
    return displayForm ? ParseFactory.toDisplayForm(sb.toString()) : sb.toString();
  }

  /** Appends the text of this node; indent is -1 for one line, else the nesting depth for a layout on several lines. */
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
