// Stand-in for the platform: a typed value, its type plus its storage.
package com.torneno.core.expr.portable;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;

public class Value<T> implements Serializable {
  private static final long serialVersionUID = 1L;
  public static final Value<Integer> TRUE = new Value<>(Type.BOOLEAN, 1);
  public static final Value<Integer> FALSE = new Value<>(Type.BOOLEAN, 0);

  private final Type<T> type;
  private final T value;

  Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  /** A Value is returned as is; other objects get their inferred type. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <T> Value<T> valueOf(Session session, Object o) {
    if (o instanceof Value) {
      return (Value<T>) o;
    }
    if (o instanceof Variant) {
      return (Value<T>) ((Variant) o).getRuntimeValue();
    }
    if (o instanceof TypedValue) {
      return (Value<T>) ServerAPI.typedValueToValue((TypedValue) o);
    }
    Type type = Type.infer(o);
    return type.valueOf(o);
  }

  public static Value<String> valueOf(String text) {
    return Type.STRING.valueOf(text);
  }

  public static boolean isNull(Value<?> value) {
    return value == null || value.isNull();
  }

  public T getValue() {
    return value;
  }

  public Type<T> getType() {
    return type;
  }

  /** Unwraps Variants. */
  @SuppressWarnings("unchecked")
  public <R> Value<R> getRuntimeValue() {
    if (value instanceof Variant) {
      return ((Variant) value).getRuntimeValue();
    }
    return (Value<R>) this;
  }

  public boolean isNull() {
    Value<?> runtime = getRuntimeValue();
    return runtime.value == null;
  }

  /** 0 for null, 1 for a single value. */
  public int getLength() {
    Object v = getRuntimeValue().value;
    if (v == null) {
      return 0;
    }
    return v.getClass().isArray() ? Array.getLength(v) : 1;
  }

  /** 1-based indexes; a single value is its own index 1. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Value select(Value[] path, AppianScriptContext context) {
    Value<?> current = getRuntimeValue();
    for (Value<?> step : path) {
      Object storage = current.getValue();
      Integer index = Type.INTEGER.castStorage(step);
      if (storage != null && !storage.getClass().isArray() && index != null) {
        if (index != 1) {
          throw new IndexOutOfBoundsException("Index " + index + " is out of range 1..1");
        }
        continue;
      }
      if (storage == null || index == null) {
        throw new IllegalArgumentException("Cannot select index " + step + " from " + current);
      }
      int length = Array.getLength(storage);
      if (index < 1 || index > length) {
        throw new IndexOutOfBoundsException("Index " + index + " is out of range 1.." + length);
      }
      Object item = Array.get(storage, index - 1);
      Type elementType = current.getType().getTypeOf();
      current = item instanceof Variant ? ((Variant) item).getRuntimeValue() : new Value(elementType, item);
    }
    return current;
  }

  /** Null is false. */
  public boolean booleanValue() {
    Integer b = Type.BOOLEAN.castStorage(this);
    return b != null && b == 1;
  }

  public int intValue() {
    Integer i = Type.INTEGER.castStorage(this);
    return i == null ? 0 : i;
  }

  public long longValue() {
    Double d = Type.DOUBLE.castStorage(this);
    return d == null ? 0L : Math.round(d);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Value)) {
      return false;
    }
    Value<?> other = (Value<?>) o;
    return type.equals(other.type) && Objects.deepEquals(value, other.value);
  }

  @Override
  public int hashCode() {
    return 31 * type.hashCode() + Arrays.deepHashCode(new Object[] {value});
  }

  /** The bare text ("" for null); list items joined by "; ". */
  @Override
  public String toString() {
    Value<?> runtime = getRuntimeValue();
    if (runtime.value == null) {
      return "";
    }
    String text = Type.STRING.castStorage(runtime);
    return text == null ? "" : text;
  }
}
