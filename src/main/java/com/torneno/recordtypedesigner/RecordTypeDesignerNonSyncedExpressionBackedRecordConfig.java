/*
 * Reads one integer setting, the expression rule object count threshold, from the
 * conf.recordTypeDesigner.dataSourceExpression bundle through the inherited configuration lookup.
 */
package com.torneno.recordtypedesigner;

import com.torneno.common.config.AbstractConfiguration;

public class RecordTypeDesignerNonSyncedExpressionBackedRecordConfig extends AbstractConfiguration {

  private static final String RESOURCE_BUNDLE = "conf.recordTypeDesigner.dataSourceExpression";
  private static final String EXPRESSION_RULE_OBJECT_COUNT_THRESHOLD_KEY = "expressionRuleCountThreshold";
  private static final int DEFAULT_EXPRESSION_RULE_OBJECT_COUNT_THRESHOLD = 1_000;

  public RecordTypeDesignerNonSyncedExpressionBackedRecordConfig() {
    super(RESOURCE_BUNDLE, true);
  }

  public int getExpressionRuleObjectCountThreshold() {
    // The key and the 1,000 default are both passed to the inherited getInt, so 1,000 is the
    // fallback that call is given for this setting.
    return this.getInt(EXPRESSION_RULE_OBJECT_COUNT_THRESHOLD_KEY, DEFAULT_EXPRESSION_RULE_OBJECT_COUNT_THRESHOLD);
  }
}
