// Stand-in for the platform: a bare name in an expression (true, false, null, ri!x, cons!x, rule!x).
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class Variable extends Tree {
  private static final long serialVersionUID = 1L;
  private final TokenText source;
  private final Id id;

  public Variable(TokenText source, Id id) {
    this.source = source;
    this.id = id;
  }

  @Override
  public Id getId() {
    return id;
  }

  /** A bound value of the context first, else the sys constants true, false and null. */
  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ParseTreeException {
    Value<?> bound = context.getBindings().get(id);
    if (bound != null) {
      return bound;
    }
    if (id.isDomain(Domain.SYS)) {
      switch (id.getKey()) {
        case "true":
          return Value.TRUE;
        case "false":
          return Value.FALSE;
        case "null":
          return Type.NULL.nullValue();
        default:
          break;
      }
    }
    throw new ParseTreeException("Could not find variable '" + source + "'");
  }

  @Override
  protected void print(StringBuilder sb, int indent) {
    sb.append(source);
  }
}
