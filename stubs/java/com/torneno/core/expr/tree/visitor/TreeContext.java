// Stand-in for the platform: where a visitor stands in a parsed expression.
package com.torneno.core.expr.tree.visitor;

import com.torneno.core.expr.Tree;

public interface TreeContext {
  Tree getTree();
}
