// Stand-in for the platform: reshapes the synthetic metrics gathered around a record query body.
package com.torneno.record;

import com.torneno.sail.SyntheticMetric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

  // When the body was one call, its nested metrics take its place.
  public static void suppressWrappedFunctionMetric(SyntheticMetric metric) {
    if (metric.getChildren().size() == 1) {
      SyntheticMetric wrapped = metric.getChildren().remove(0);
      metric.getChildren().addAll(wrapped.getChildren());
    }
  }

  // Same-named siblings are merged into one metric, their durations and counts summed.
  public static SyntheticMetric restructureMetricsAndSetDuration(SyntheticMetric metric, Locale locale) {
    return merge(metric.getName(), List.of(metric));
  }

  private static SyntheticMetric merge(String name, List<SyntheticMetric> group) {
    SyntheticMetric merged = new SyntheticMetric(name);
    Map<String, List<SyntheticMetric>> childrenByName = new LinkedHashMap<>();
    long duration = 0;
    int count = 0;
    for (SyntheticMetric metric : group) {
      duration += metric.getDurationNanos();
      count += metric.getCount();
      for (SyntheticMetric child : metric.getChildren()) {
        childrenByName.computeIfAbsent(child.getName(), key -> new ArrayList<>()).add(child);
      }
    }
    merged.setDurationNanos(duration);
    merged.setCount(count);
    childrenByName.forEach((childName, children) -> merged.addChild(merge(childName, children)));
    return merged;
  }

  // The stand-in has no internal grid rules to rename.
  public static String overrideInternalGridRuleName(String metricKey) {
    return metricKey;
  }
}
