// Stand-in for the platform: a record view or action that carries its own security configuration.
package com.torneno.record.ui;

import com.torneno.core.expr.portable.cdt.RecordUiSecurityType;
import com.torneno.recordlevelsecurity.ReadOnlyRecordTypeBaseSecurity;

public interface HasRecordUiSecurity {
  RecordUiSecurityType getRecordUiSecurityType();

  ReadOnlyRecordTypeBaseSecurity getSecurityCfg();
}
