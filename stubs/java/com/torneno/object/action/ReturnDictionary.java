// Stand-in for the platform: result map of an action, {success, result} or {success, error}.
package com.torneno.object.action;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public final class ReturnDictionary {
  private ReturnDictionary() {}

  public static Value returnSuccess(Value result) {
    return Type.MAP.valueOf(ImmutableDictionary.of("success", Value.TRUE, "result", result));
  }

  public static Value returnError(String message) {
    return Type.MAP.valueOf(ImmutableDictionary.of("success", Value.FALSE, "error", Type.STRING.valueOf(message)));
  }
}
