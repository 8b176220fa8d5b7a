// Stand-in for the platform: a mutable, ordered builder of a Dictionary.
package com.torneno.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;

public class FluentDictionary {
  private final Map<String, Value<?>> entries = new LinkedHashMap<>();

  public FluentDictionary put(String key, Value<?> value) {
    entries.put(key, value);
    return this;
  }

  public Dictionary toDictionary() {
    return Dictionary.of(entries);
  }
}
