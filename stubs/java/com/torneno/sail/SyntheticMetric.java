// Stand-in for the platform: a timed metric of part of an evaluation, with nested metrics.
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

  public SyntheticMetric(String name) {
    this.name = name;
  }

  public void addChild(SyntheticMetric child) {
    children.add(child);
  }

  public void setDurationNanos(long durationNanos) {
    this.durationNanos = durationNanos;
  }

  /** A map keyed by the transformed metric name, holding {durationMs, children} with the children keyed the same way. */
  public Value<ImmutableDictionary> toValueWithKeyTransformation(Function<String, String> keyTransformation) {
    return Type.MAP.valueOf(ImmutableDictionary.of(keyTransformation.apply(name), entry(keyTransformation)));
  }

  private Value<ImmutableDictionary> entry(Function<String, String> keyTransformation) {
    Map<String, Value<?>> nested = new LinkedHashMap<>();
    for (SyntheticMetric child : children) {
      nested.put(keyTransformation.apply(child.name), child.entry(keyTransformation));
    }
    return Type.MAP.valueOf(ImmutableDictionary.of(
        "durationMs", Type.DOUBLE.valueOf(durationNanos / 1_000_000d),
        "children", Type.MAP.valueOf(ImmutableDictionary.of(nested))));
  }
}
