// Stand-in for the platform: common read-only view of a record type security configuration (one stored-form rule).
package com.torneno.recordlevelsecurity;

public interface ReadOnlyRecordTypeBaseSecurity {
  String getUuid();

  String getExpression();
}
