// Stand-in for the platform: read-only view of a record-level security configuration.
package com.torneno.recordlevelsecurity;

public interface ReadOnlyRecordLevelSecurity extends ReadOnlyRecordTypeBaseSecurity {
  boolean getIsActive();
}
