// Stand-in for the platform: names a metric recorded during an evaluation.
package com.torneno.core.monitoring;

public class RecordsMetricPathNode {
  private final String key;

  public RecordsMetricPathNode(String key) {
    this.key = key;
  }

  @Override
  public String toString() {
    return key;
  }
}
