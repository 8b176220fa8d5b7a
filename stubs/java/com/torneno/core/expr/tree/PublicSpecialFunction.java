// Stand-in for the platform: a special function that expressions may call by name.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Type;

public abstract class PublicSpecialFunction extends SpecialFunction {
  private static final long serialVersionUID = 1L;

  protected PublicSpecialFunction(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id,
      Args args) {
    super(lexicalEvalPath, lexicalContext, source, id, args);
  }

  protected PublicSpecialFunction(SpecialFunction copy, Type castType) {
    super(copy, castType);
  }

  protected PublicSpecialFunction(SpecialFunction copy, Tree[] body) {
    super(copy, body);
  }
}
