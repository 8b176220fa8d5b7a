// Stand-in for the platform: times the synthetic metrics started and stopped during one evaluation, and the calls inside them.
package com.torneno.core.monitoring;

import com.torneno.sail.SyntheticMetric;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class ReevaluationMetrics {
  private final Deque<Running> running = new ArrayDeque<>();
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
    for (Running run : running) {
      if (parent != null && run.node == parent) {
        run.metric.addChild(metric);
        break;
      }
    }
    if (systemScope) {
      systemOrHideInternalsDepth++;
    }
    running.push(new Running(node, metric, systemScope));
  }

  /** Stops timing the node and returns its metric with the elapsed time set. */
  public SyntheticMetric stopSynthetic(RecordsMetricPathNode node) {
    Running run = stop(node, null);
    if (run == null) {
      throw new IllegalStateException("No synthetic metric was started for " + node);
    }
    if (run.systemScope) {
      systemOrHideInternalsDepth--;
    }
    return run.metric;
  }

  /** Starts timing a call as a child of the innermost running metric; null when none runs or internals are hidden. */
  public SyntheticMetric startCall(String name) {
    if (running.isEmpty() || systemOrHideInternalsDepth > 0) {
      return null;
    }
    SyntheticMetric metric = new SyntheticMetric(name);
    running.peek().metric.addChild(metric);
    running.push(new Running(null, metric, false));
    return metric;
  }

  public void stopCall(SyntheticMetric call) {
    if (call != null) {
      stop(null, call);
    }
  }

  private Running stop(RecordsMetricPathNode node, SyntheticMetric metric) {
    for (Iterator<Running> it = running.iterator(); it.hasNext(); ) {
      Running run = it.next();
      if (node != null ? run.node == node : run.metric == metric) {
        it.remove();
        run.metric.setDurationNanos(System.nanoTime() - run.startNanos);
        return run;
      }
    }
    return null;
  }

  private static final class Running {
    private final RecordsMetricPathNode node;
    private final SyntheticMetric metric;
    private final long startNanos = System.nanoTime();
    private final boolean systemScope;

    Running(RecordsMetricPathNode node, SyntheticMetric metric, boolean systemScope) {
      this.node = node;
      this.metric = metric;
      this.systemScope = systemScope;
    }
  }
}
