// Stand-in for the platform: resolves the groups used by record-level security rules.
package com.torneno.record.recordlevelsecurity.service;

public class RecordLevelSecurityGroupResolver {
  public RecordLevelSecurityGroupResolver() {
  }
}
