// Stand-in for the platform: conversions from server-side Java values into expression values.
package com.torneno.core;

import java.util.Arrays;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;

public final class API {
  public static Value<?> javaToCore(Long typeId, Object javaValue) {
    return ServerAPI.typedValueToValue(new TypedValue(typeId, javaValue));
  }

  /** A typed list when all share one type, otherwise a list of Any. */
  public static Value<?> typedValueToValue(TypedValue[] typedValues) {
    if (typedValues == null) {
      return Type.LIST.nullValue();
    }
    return Value.valueOf(null, Arrays.stream(typedValues).map(ServerAPI::typedValueToValue).toArray(Value[]::new));
  }
}
