// Stand-in for the platform: builds a Dictionary entry by entry, keeping insertion order.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;

public final class DictionaryBuilder {
  private final FluentDictionary entries = new FluentDictionary();

  private DictionaryBuilder() {}

  public static DictionaryBuilder builder() {
    return new DictionaryBuilder();
  }

  public DictionaryBuilder add(String key, Value<?> value) {
    entries.put(key, value);
    return this;
  }

  public Dictionary build() {
    return entries.toDictionary();
  }

  public Value<Dictionary> buildValue() {
    return Type.DICTIONARY.valueOf(build());
  }
}
