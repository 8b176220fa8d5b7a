// Stand-in for the platform: a reaction, run by its key with evaluated parameters.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
  String getKey();

  Value activate(Value<?>[] parameters);
}
