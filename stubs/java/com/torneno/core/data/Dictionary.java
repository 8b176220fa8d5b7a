// Stand-in for the platform: the storage of a Dictionary value, ordered keys each with a Value.
package com.torneno.core.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;

public class Dictionary implements Serializable {
  private static final long serialVersionUID = 1L;
  public static final Dictionary[] EMPTY_LIST = new Dictionary[0];
  private final String[] keys;
  private final Value<?>[] values;

  /** Keys and values are paired by position; a null value becomes a null Value. */
  public Dictionary(String[] keys, Value<?>[] values) {
    if (keys.length != values.length) {
      throw new IllegalArgumentException("There are " + keys.length + " keys but " + values.length + " values");
    }
    LinkedHashMap<String, Value<?>> entries = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) {
      entries.put(keys[i], values[i] == null ? Type.NULL.nullValue() : values[i]);
    }
    this.keys = entries.keySet().toArray(new String[0]);
    this.values = entries.values().toArray(new Value<?>[0]);
  }

  public String[] getKeys() {
    return keys.clone();
  }

  /** The Value at the key, or a null Value when the key is absent. */
  @SuppressWarnings("rawtypes")
  public Value getValue(String key) {
    int i = Arrays.asList(keys).indexOf(key);
    return i < 0 ? Type.NULL.nullValue() : values[i];
  }

  /** The server form: an ordered map of key to TypedValue. */
  public Map<String, TypedValue> toTypedValueStorage() {
    Map<String, TypedValue> map = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) {
      map.put(keys[i], ServerAPI.valueToTypedValue(values[i]));
    }
    return map;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Dictionary && Arrays.equals(keys, ((Dictionary) o).keys)
        && Arrays.equals(values, ((Dictionary) o).values);
  }

  @Override
  public int hashCode() {
    return 31 * Arrays.hashCode(keys) + Arrays.hashCode(values);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < keys.length; i++) {
      sb.append(i == 0 ? "" : ", ").append(keys[i]).append(": ").append(values[i]);
    }
    return sb.append("}").toString();
  }
}
