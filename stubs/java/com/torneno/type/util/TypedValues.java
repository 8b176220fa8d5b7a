// Stand-in for the platform: shortcuts to build and split server-side typed values.
package com.torneno.type.util;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class TypedValues {
  public static TypedValue tvString(String s) {
    return new TypedValue(AppianTypeLong.STRING, s);
  }

  /** The items of a list, or the one value, each typed by the item type; none for a null value. */
  public static List<TypedValue> items(TypedValue typedValue) {
    Object value = typedValue == null ? null : typedValue.getValue();
    if (value == null) {
      return List.of();
    }
    Type<?> type = Type.getType(typedValue.getTypeId());
    boolean list = type != null ? type.isListType() : value instanceof Object[];
    Object[] items = list ? (Object[]) value : new Object[] {value};
    Long itemTypeId = list && type != null ? type.getTypeOf().getTypeId() : typedValue.getTypeId();
    return Arrays.stream(items).map(item -> item instanceof TypedValue ? (TypedValue) item : new TypedValue(itemTypeId, item))
        .collect(Collectors.toList());
  }
}
