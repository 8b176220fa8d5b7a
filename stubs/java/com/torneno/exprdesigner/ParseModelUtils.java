// Stand-in for the platform: builds the expression editor's model of an expression text from its parse tree.
package com.torneno.exprdesigner;

import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.IndexTree;
import com.torneno.core.expr.tree.ListTree;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.TreeEvaluable;
import com.torneno.core.expr.tree.Variable;

import java.util.ArrayList;
import java.util.List;

public final class ParseModelUtils {
  /** A text that does not parse raises an ExpressionRuntimeException. */
  public static EagerParseModel getParseModelFromExpression(String expression) {
    try {
      return model(ParseFactory.create(expression).getParseTree(), null);
    } catch (ScriptException e) {
      throw new ExpressionRuntimeException(e.getMessage());
    }
  }

  private static EagerParseModel model(Tree tree, String keyword) {
    List<EagerParseModel> children = new ArrayList<>();
    Tree[] body = tree.getBody();
    String[] keywords = tree instanceof TreeEvaluable ? ((TreeEvaluable) tree).getKeywords() : null;
    for (int i = 0; body != null && i < body.length; i++) {
      children.add(model(body[i], keywords == null ? null : keywords[i]));
    }
    return new EagerParseModel(kind(tree), keyword, tree.toString(false, true), children);
  }

  private static String kind(Tree tree) {
    if (tree instanceof FunctionCall || tree instanceof SpecialFunction) {
      return "FUNCTION";
    }
    if (tree instanceof ListTree) {
      return "LIST";
    }
    if (tree instanceof IndexTree) {
      return "INDEX";
    }
    if (tree instanceof Literal) {
      return "LITERAL";
    }
    if (tree instanceof Variable) {
      return "VARIABLE";
    }
    return tree instanceof LiteralObjectReference ? "REFERENCE" : tree.getClass().getSimpleName();
  }
}
