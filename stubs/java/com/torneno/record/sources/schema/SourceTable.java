// Stand-in for the platform: a table (or other object) offered by a source system, shown by its name.
package com.torneno.record.sources.schema;

public class SourceTable {
  private final String name;

  public SourceTable(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return name;
  }
}
