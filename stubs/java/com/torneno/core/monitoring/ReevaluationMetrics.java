// Stand-in for the platform: times the synthetic metrics started and stopped during one evaluation.
package com.torneno.core.monitoring;

import com.torneno.sail.SyntheticMetric;

import java.util.IdentityHashMap;
import java.util.Map;

public class ReevaluationMetrics {
  private final Map<RecordsMetricPathNode, Running> running = new IdentityHashMap<>();
  private int systemOrHideInternalsDepth;

  public int getSystemOrHideInternalsDepth() {
    return systemOrHideInternalsDepth;
  }

  public void setSystemOrHideInternalsDepth(int depth) {
    this.systemOrHideInternalsDepth = depth;
  }

  /** Starts timing the node; under a running parent it becomes the parent's child; a system scope deepens the depth. */
  public void startSynthetic(RecordsMetricPathNode node, RecordsMetricPathNode parent, boolean systemScope) {
    SyntheticMetric metric = new SyntheticMetric(node.toString());
    Running parentRun = parent == null ? null : running.get(parent);
    if (parentRun != null) {
      parentRun.metric.addChild(metric);
    }
    if (systemScope) {
      systemOrHideInternalsDepth++;
    }
    running.put(node, new Running(metric, System.nanoTime(), systemScope));
  }

  /** Stops timing the node and returns its metric with the elapsed time set. */
  public SyntheticMetric stopSynthetic(RecordsMetricPathNode node) {
    Running run = running.remove(node);
    if (run == null) {
      throw new IllegalStateException("No synthetic metric was started for " + node);
    }
    if (run.systemScope) {
      systemOrHideInternalsDepth--;
    }
    run.metric.setDurationNanos(System.nanoTime() - run.startNanos);
    return run.metric;
  }

  private static final class Running {
    private final SyntheticMetric metric;
    private final long startNanos;
    private final boolean systemScope;

    Running(SyntheticMetric metric, long startNanos, boolean systemScope) {
      this.metric = metric;
      this.startNanos = startNanos;
      this.systemScope = systemScope;
    }
  }
}
