// Stand-in for the platform: the extra results a record search returns per field, with their name and type.
package com.torneno.expr.lor.records;

import com.torneno.core.expr.portable.Type;

import java.util.Arrays;
import java.util.Optional;

public enum RecordSearchResultOption {
  SIMILARITY_SCORE("similarityScore", Type.DOUBLE);

  private final String name;
  private final Type<?> type;

  RecordSearchResultOption(String name, Type<?> type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public Type<?> getType() {
    return type;
  }

  /** Ignoring case. */
  public static Optional<RecordSearchResultOption> getEnum(String name) {
    return Arrays.stream(values()).filter(o -> o.name.equalsIgnoreCase(name)).findFirst();
  }
}
