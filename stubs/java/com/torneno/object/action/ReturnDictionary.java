// Stand-in for the platform: result map of an action, {success, result} or {success, error}.
package com.torneno.object.action;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ReturnDictionary {
  private ReturnDictionary() {}

  public static Value returnSuccess(Value result) {
    Map<String, Value> map = new LinkedHashMap<>();
    map.put("success", Value.TRUE);
    map.put("result", result);
    return Type.MAP.valueOf(ImmutableDictionary.of(map));
  }

  public static Value returnError(String message) {
    Map<String, Value> map = new LinkedHashMap<>();
    map.put("success", Value.FALSE);
    map.put("error", Type.STRING.valueOf(message));
    return Type.MAP.valueOf(ImmutableDictionary.of(map));
  }
}
