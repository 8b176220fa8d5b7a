// Stand-in for the platform: conversions from server-side Java values into expression values.
package com.torneno.core;

import java.util.Arrays;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;

public final class API {
  private API() {}

  /**
   * The Value of the given type holding a server-side Java value (as a TypedValue of that type would hold;
   * items may also be TypedValues, Values or storages). Fails for an unknown type id.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static Value<?> javaToCore(Long typeId, Object javaValue) {
    Type type = Type.getType(typeId);
    if (type == null) {
      throw new IllegalArgumentException("Unknown type id " + typeId);
    }
    return type.valueOf(javaValue);
  }

  /** A list of the given typed values: a typed list when all share one type, otherwise a list of Any. */
  public static Value<?> typedValueToValue(TypedValue[] typedValues) {
    if (typedValues == null) {
      return Type.LIST.nullValue();
    }
    return Value.valueOf(null, Arrays.stream(typedValues).map(ServerAPI::typedValueToValue).toArray(Value[]::new));
  }
}
