// Stand-in for the platform: common read-only view of a record type security configuration.
package com.torneno.recordlevelsecurity;

public interface ReadOnlyRecordTypeBaseSecurity {
}
