// Stand-in for the platform: a lazy reference to a value held in the evaluation context.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

public interface ContextReference<T> {
  Value<T> dereference();
}
