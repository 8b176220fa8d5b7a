// Stand-in for the platform: converts values between the expression form (Value) and the server form (TypedValue).
package com.torneno.expr.server;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.Map;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.util.DateTimeUtils;

public final class ServerAPI {
  /** Integer and Boolean become Long, Datetime a Timestamp, Type its id, Map and Dictionary a Map, a CDT an Object[]. */
  public static TypedValue valueToTypedValue(Value<?> value) {
    if (value == null) {
      return null;
    }
    return new TypedValue(value.getType().getTypeId(), toServer(value.getType(), value.getValue()));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static Value<?> typedValueToValue(TypedValue typedValue) {
    if (typedValue == null) {
      return null;
    }
    Type type = Type.getType(typedValue.getTypeId());
    if (type == null) {
      throw new IllegalArgumentException("Unknown type id " + typedValue.getTypeId());
    }
    return type.valueOf(typedValue.getValue());
  }

  private static Object toServer(Type<?> type, Object storage) {
    if (storage == null) {
      return null;
    }
    boolean timestamp = type == Type.TIMESTAMP || type == Type.TIMESTAMP.listOf();
    if (storage.getClass().isArray()) {
      int n = Array.getLength(storage);
      Class<?> component = storage.getClass().getComponentType();
      Object out = Array.newInstance(serverClass(component, timestamp), n);
      for (int i = 0; i < n; i++) {
        Array.set(out, i, toServerItem(Array.get(storage, i), timestamp));
      }
      return out;
    }
    return toServerItem(storage, timestamp);
  }

  private static Class<?> serverClass(Class<?> component, boolean timestamp) {
    if (component == Integer.class || Type.class.isAssignableFrom(component)) {
      return Long.class;
    }
    if (component == Double.class) {
      return timestamp ? Timestamp.class : Double.class;
    }
    if (component == String.class) {
      return String.class;
    }
    if (component == Variant.class) {
      return TypedValue.class;
    }
    if (component == ImmutableDictionary.class || component == Dictionary.class) {
      return Map.class;
    }
    return Object.class;
  }

  private static Object toServerItem(Object o, boolean timestamp) {
    if (o == null) {
      return null;
    }
    if (o instanceof Integer) {
      return ((Integer) o).longValue();
    }
    if (o instanceof Double) {
      return timestamp ? DateTimeUtils.toTimestamp((Double) o) : o;
    }
    if (o instanceof Type) {
      return ((Type<?>) o).getTypeId();
    }
    if (o instanceof Variant) {
      return valueToTypedValue(((Variant) o).getRuntimeValue());
    }
    if (o instanceof ImmutableDictionary) {
      return ((ImmutableDictionary) o).toTypedValueStorage();
    }
    if (o instanceof Dictionary) {
      return ((Dictionary) o).toTypedValueStorage();
    }
    if (o instanceof Record) {
      Record r = (Record) o;
      String[] names = r.getType().getFieldNames();
      Object[] fields = new Object[names.length];
      for (int i = 0; i < names.length; i++) {
        Value<?> field = r.getValue(names[i]);
        fields[i] = toServer(field.getType(), field.getValue());
      }
      return fields;
    }
    return o;
  }
}
