// Stand-in for the platform: the storage of a Map value, ordered keys each with a Value.
package com.torneno.core.data;

import java.util.Map;

import com.torneno.core.expr.portable.Value;

public class ImmutableDictionary extends KeyedValues {
  private static final long serialVersionUID = 1L;

  public ImmutableDictionary(String[] keys, Value<?>[] values) {
    super(keys, values);
  }

  private ImmutableDictionary(Map<String, ?> map) {
    super(map);
  }

  public static ImmutableDictionary of(Map<String, ?> map) {
    return new ImmutableDictionary(map);
  }

  public static ImmutableDictionary of(String key, Value<?> value) {
    return new ImmutableDictionary(new String[] {key}, new Value<?>[] {value});
  }

  public static ImmutableDictionary of(String key1, Value<?> value1, String key2, Value<?> value2) {
    return new ImmutableDictionary(new String[] {key1, key2}, new Value<?>[] {value1, value2});
  }

  public Value<?> getValueAtIndex(int index) {
    return values[index];
  }

  /** Null when the key is absent. */
  @SuppressWarnings("rawtypes")
  public Value get(String key) {
    return find(key);
  }

  public Object getAtKey(String key) {
    Value<?> value = find(key);
    return value == null ? null : value.getValue();
  }
}
