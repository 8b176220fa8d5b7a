// Stand-in for the platform: a timed metric of part of an evaluation (such as a call), with nested metrics.
package com.torneno.sail;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SyntheticMetric {
  private final String name;
  private final List<SyntheticMetric> children = new ArrayList<>();
  private long durationNanos;
  private int count = 1;

  public SyntheticMetric(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** A mutable list. */
  public List<SyntheticMetric> getChildren() {
    return children;
  }

  public void addChild(SyntheticMetric child) {
    children.add(child);
  }

  public long getDurationNanos() {
    return durationNanos;
  }

  public void setDurationNanos(long durationNanos) {
    this.durationNanos = durationNanos;
  }

  /** How many timed runs the metric sums up. */
  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  /** {name: {durationMs, count, children}}, with the children keyed the same way. */
  public Value<ImmutableDictionary> toValueWithKeyTransformation(Function<String, String> keyTransformation) {
    return Type.MAP.valueOf(ImmutableDictionary.of(keyTransformation.apply(name), entry(keyTransformation)));
  }

  private Value<ImmutableDictionary> entry(Function<String, String> keyTransformation) {
    Map<String, Value<?>> nested = new LinkedHashMap<>();
    for (SyntheticMetric child : children) {
      nested.put(keyTransformation.apply(child.name), child.entry(keyTransformation));
    }
    Map<String, Value<?>> entry = new LinkedHashMap<>();
    entry.put("durationMs", Type.DOUBLE.valueOf(durationNanos / 1_000_000d));
    entry.put("count", Type.INTEGER.valueOf(count));
    entry.put("children", Type.MAP.valueOf(ImmutableDictionary.of(nested)));
    return Type.MAP.valueOf(ImmutableDictionary.of(entry));
  }

  @Override
  public String toString() {
    return name + "(" + count + "x, " + durationNanos / 1_000_000d + " ms)" + (children.isEmpty() ? "" : children);
  }
}
