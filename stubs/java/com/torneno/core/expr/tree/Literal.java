// Stand-in for the platform: a constant (text or number) written in an expression.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.math.BigDecimal;

public class Literal extends Tree {
  private static final long serialVersionUID = 1L;
  private final Value<?> value;

  public Literal(Value<?> value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }

  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) {
    return value;
  }

  @Override
  protected void print(StringBuilder sb, int indent) {
    if (value.isNull()) {
      sb.append("null");
    } else if (value.getType() == Type.INTEGER) {
      sb.append(value.getValue());
    } else if (value.getType() == Type.DOUBLE) {
      String text = BigDecimal.valueOf((Double) value.getValue()).toPlainString();
      sb.append(text).append(text.contains(".") ? "" : ".0");
    } else if (value.getType() == Type.BOOLEAN) {
      sb.append(Integer.valueOf(1).equals(value.getValue()) ? "true" : "false");
    } else {
      sb.append('"').append(value.toString().replace("\"", "\"\"")).append('"');
    }
  }
}
