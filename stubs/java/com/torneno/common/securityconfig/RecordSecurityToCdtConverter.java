// Stand-in for the platform: converts record security configurations to security rule CDTs.
package com.torneno.common.securityconfig;

import com.torneno.recordlevelsecurity.ReadOnlyRecordTypeBaseSecurity;
import com.torneno.type.cdt.RecordRowLevelSecurityRule;

import java.util.List;

public class RecordSecurityToCdtConverter {
  public List<RecordRowLevelSecurityRule> convertSecurityConfigsToSecurityRules(
      List<? extends ReadOnlyRecordTypeBaseSecurity> securityCfgs, String recordTypeUuid) {
    throw new UnsupportedOperationException("RecordSecurityToCdtConverter.convertSecurityConfigsToSecurityRules: not in the stand-in yet");
  }
}
