// Stand-in for the platform: reshapes the synthetic metrics gathered around a record query body.
package com.torneno.record;

import com.torneno.sail.SyntheticMetric;

import java.util.Locale;

import org.apache.log4j.Logger;

public final class RecordsPostProcessMetricsHelper {
  private static final Logger LOG = Logger.getLogger(RecordsPostProcessMetricsHelper.class);

  private RecordsPostProcessMetricsHelper() {
  }

  public static void logMetricsMetadata(SyntheticMetric metric) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Records post-process metric: " + metric);
    }
  }

  public static void suppressWrappedFunctionMetric(SyntheticMetric metric) {
    throw new UnsupportedOperationException("RecordsPostProcessMetricsHelper.suppressWrappedFunctionMetric: not in the stand-in yet");
  }

  public static SyntheticMetric restructureMetricsAndSetDuration(SyntheticMetric metric, Locale locale) {
    throw new UnsupportedOperationException("RecordsPostProcessMetricsHelper.restructureMetricsAndSetDuration: not in the stand-in yet");
  }

  public static String overrideInternalGridRuleName(String metricKey) {
    throw new UnsupportedOperationException("RecordsPostProcessMetricsHelper.overrideInternalGridRuleName: not in the stand-in yet");
  }
}
