// Stand-in for the platform: one object a record-level security rule depends on, named by uuid.
package com.torneno.record.recordlevelsecurity;

public class Dependency {
  private final String uuid;

  public Dependency(String uuid) {
    this.uuid = uuid;
  }

  public String getUuid() {
    return uuid;
  }
}
