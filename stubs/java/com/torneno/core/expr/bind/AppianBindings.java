// Stand-in for the platform: the values bound to names (such as ri!x) for an evaluation.
package com.torneno.core.expr.bind;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Value;

import java.util.HashMap;
import java.util.Map;

public class AppianBindings {
  private final Map<Id, Value<?>> values = new HashMap<>();

  public void set(Id id, Value<?> value) {
    values.put(id, value);
  }

  /** Null when not bound. */
  public Value<?> get(Id id) {
    return values.get(id);
  }
}
