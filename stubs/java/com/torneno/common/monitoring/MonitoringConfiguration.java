// Stand-in for the platform: monitoring settings from the optional bundle conf.monitoring (default period: one day).
package com.torneno.common.monitoring;

import com.torneno.common.config.AbstractConfiguration;

public class MonitoringConfiguration extends AbstractConfiguration {
  static final long DEFAULT_RECORD_TYPE_VERSIONS_METRICS_PERIOD_MS = 24L * 60 * 60 * 1000;

  public MonitoringConfiguration() {
    super("conf.monitoring", true);
  }

  public long getRecordTypeVersionsMetricsPeriodMs() {
    return getLong("recordTypeVersionsMetricsPeriodMs", DEFAULT_RECORD_TYPE_VERSIONS_METRICS_PERIOD_MS);
  }
}
