// Stand-in for the platform: ordered keys each with a Value, the storage shared by Dictionary and ImmutableDictionary.
package com.torneno.core.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;

abstract class KeyedValues implements Serializable {
  private static final long serialVersionUID = 1L;
  final String[] keys;
  final Value<?>[] values;

  /** A null value becomes a null Value; a repeated key keeps its first place and its last value. */
  KeyedValues(String[] keys, Value<?>[] values) {
    if (keys.length != values.length) {
      throw new IllegalArgumentException("There are " + keys.length + " keys but " + values.length + " values");
    }
    Map<String, Value<?>> entries = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) {
      entries.put(keys[i], values[i] == null ? Type.NULL.nullValue() : values[i]);
    }
    this.keys = entries.keySet().toArray(new String[0]);
    this.values = entries.values().toArray(new Value<?>[0]);
  }

  /** Values that are not Values are wrapped by their inferred type. */
  KeyedValues(Map<String, ?> map) {
    this(map.keySet().toArray(new String[0]), map.values().stream().map(v -> Value.valueOf(null, v)).toArray(Value<?>[]::new));
  }

  public String[] getKeys() {
    return keys.clone();
  }

  Value<?> find(String key) {
    int i = Arrays.asList(keys).indexOf(key);
    return i < 0 ? null : values[i];
  }

  public Map<String, TypedValue> toTypedValueStorage() {
    Map<String, TypedValue> map = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) {
      map.put(keys[i], ServerAPI.valueToTypedValue(values[i]));
    }
    return map;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Arrays.equals(keys, ((KeyedValues) o).keys)
        && Arrays.equals(values, ((KeyedValues) o).values);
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
