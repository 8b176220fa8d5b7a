// Stand-in for the platform: converts record security configurations to security rule CDTs.
package com.torneno.common.securityconfig;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.RecordRowLevelSecurityRuleConstants;
import com.torneno.expr.server.ServerAPI;
import com.torneno.recordlevelsecurity.ReadOnlyRecordTypeBaseSecurity;
import com.torneno.type.cdt.RecordRowLevelSecurityRule;

import java.util.ArrayList;
import java.util.List;

public class RecordSecurityToCdtConverter {
  /** Null configurations are skipped. */
  public List<RecordRowLevelSecurityRule> convertSecurityConfigsToSecurityRules(
      List<? extends ReadOnlyRecordTypeBaseSecurity> securityCfgs, String recordTypeUuid) {
    Type<Record> ruleType = Type.getType(RecordRowLevelSecurityRuleConstants.QNAME);
    List<RecordRowLevelSecurityRule> rules = new ArrayList<>();
    for (ReadOnlyRecordTypeBaseSecurity cfg : securityCfgs) {
      if (cfg != null) {
        Record rule = new Record(ruleType, new Object[] {cfg.getUuid(), cfg.getExpression()});
        rules.add(new RecordRowLevelSecurityRule(ServerAPI.valueToTypedValue(ruleType.valueOf(rule)), null));
      }
    }
    return rules;
  }
}
