// Stand-in for the platform: creates the node of a special function, which receives its arguments unevaluated.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;

public interface SpecialFactory {
  SpecialFunction newInstance();

  SpecialFunction newInstance(TokenText source, Id id, Args args);
}
