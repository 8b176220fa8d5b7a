// Stand-in for the platform: visits the nodes of a parsed expression; each node calls the visit method of its kind.
package com.torneno.core.expr.tree.visitor;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.LiteralObjectReference;

public interface TreeVisitor<T> {
  TreeVisitor<T> createChildVisitor(TreeContext childTreeContext);

  default void visit(Tree tree) {
  }

  default void visit(FunctionCall functionCall) {
    visit((Tree) functionCall);
  }

  default void visit(LiteralObjectReference literalObjectReference) {
    visit((Tree) literalObjectReference);
  }
}
