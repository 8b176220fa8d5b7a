// Stand-in for the platform: the storage of a Dictionary value, ordered keys each with a Value.
package com.torneno.core.data;

import java.util.Map;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class Dictionary extends KeyedValues {
  private static final long serialVersionUID = 1L;
  public static final Dictionary[] EMPTY_LIST = new Dictionary[0];

  public Dictionary(String[] keys, Value<?>[] values) {
    super(keys, values);
  }

  private Dictionary(Map<String, ?> map) {
    super(map);
  }

  public static Dictionary of(Map<String, ?> map) {
    return new Dictionary(map);
  }

  /** A null Value when the key is absent. */
  @SuppressWarnings("rawtypes")
  public Value getValue(String key) {
    Value<?> value = find(key);
    return value == null ? Type.NULL.nullValue() : value;
  }
}
