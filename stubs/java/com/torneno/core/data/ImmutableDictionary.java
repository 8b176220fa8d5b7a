// Stand-in for the platform: the storage of a Map value, ordered keys each with a Value.
package com.torneno.core.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class ImmutableDictionary implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String[] keys;
  private final Value<?>[] values;

  /** Keys and values are paired by position; a null value becomes a null Value. */
  public ImmutableDictionary(String[] keys, Value<?>[] values) {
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

  /** Keeps the map's key order; values that are not Values are wrapped by their inferred type, null included. */
  public static ImmutableDictionary of(Map<String, ?> map) {
    String[] keys = new String[map.size()];
    Value<?>[] values = new Value<?>[map.size()];
    int i = 0;
    for (Map.Entry<String, ?> e : map.entrySet()) {
      keys[i] = e.getKey();
      values[i++] = Value.valueOf(null, e.getValue());
    }
    return new ImmutableDictionary(keys, values);
  }

  public static ImmutableDictionary of(String key, Value<?> value) {
    return new ImmutableDictionary(new String[] {key}, new Value<?>[] {value});
  }

  public static ImmutableDictionary of(String key1, Value<?> value1, String key2, Value<?> value2) {
    return new ImmutableDictionary(new String[] {key1, key2}, new Value<?>[] {value1, value2});
  }

  public String[] getKeys() {
    return keys.clone();
  }

  public Value<?> getValueAtIndex(int index) {
    return values[index];
  }

  /** The Value at the key, or null when the key is absent. */
  @SuppressWarnings("rawtypes")
  public Value get(String key) {
    int i = Arrays.asList(keys).indexOf(key);
    return i < 0 ? null : values[i];
  }

  /** The storage of the value at the key, or null when the key is absent. */
  public Object getAtKey(String key) {
    Value<?> v = get(key);
    return v == null ? null : v.getValue();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ImmutableDictionary && Arrays.equals(keys, ((ImmutableDictionary) o).keys)
        && Arrays.equals(values, ((ImmutableDictionary) o).values);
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
