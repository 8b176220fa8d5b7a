// Stand-in for the platform: builds a Dictionary entry by entry, keeping insertion order.
package com.torneno.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public final class DictionaryBuilder {
  private final Map<String, Value<?>> entries = new LinkedHashMap<>();

  private DictionaryBuilder() {}

  public static DictionaryBuilder builder() {
    return new DictionaryBuilder();
  }

  public DictionaryBuilder add(String key, Value<?> value) {
    entries.put(key, value);
    return this;
  }

  public Dictionary build() {
    return new Dictionary(entries.keySet().toArray(new String[0]), entries.values().toArray(new Value<?>[0]));
  }

  public Value<Dictionary> buildValue() {
    return Type.DICTIONARY.valueOf(build());
  }
}
