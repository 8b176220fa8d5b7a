// Stand-in for the platform: the kinds of objects a record-level security rule can depend on.
package com.torneno.record.recordlevelsecurity;

public enum DependencyType {
  RECORD_FIELD, CONSTANT, RULE, GROUP, USER;

  public static DependencyType byName(String name) {
    for (DependencyType type : values()) {
      if (type.name().equals(name)) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown dependency type [" + name + "]");
  }
}
