// Stand-in for the platform: a record-level security configuration, one rule expression in stored form.
package com.torneno.recordlevelsecurity;

public class RecordLevelSecurityCfg implements ReadOnlyRecordLevelSecurity {
  private final String uuid;
  private final String expression;
  private final boolean isActive;

  public RecordLevelSecurityCfg(String uuid, String expression, boolean isActive) {
    this.uuid = uuid;
    this.expression = expression;
    this.isActive = isActive;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getExpression() {
    return expression;
  }

  @Override
  public boolean getIsActive() {
    return isActive;
  }
}
