// Stand-in for the platform: a table (or other object) offered by a source system.
package com.torneno.record.sources.schema;

public class SourceTable {
  private final String name;
  private final String displayName;

  public SourceTable(String name, String displayName) {
    this.name = name;
    this.displayName = displayName;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }
}
