// Stand-in for the platform: a mutable, ordered builder of a Map value.
package com.torneno.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class FluentImmutableDictionary {
  private final Map<String, Value<?>> entries = new LinkedHashMap<>();

  public FluentImmutableDictionary put(String key, Value<?> value) {
    entries.put(key, value);
    return this;
  }

  public Value<ImmutableDictionary> toValue() {
    return Type.MAP.valueOf(ImmutableDictionary.of(entries));
  }
}
