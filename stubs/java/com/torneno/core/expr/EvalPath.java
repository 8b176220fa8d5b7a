// Stand-in for the platform: the position of a node within an evaluation, as argument indexes from the root.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Arrays;

public class EvalPath implements Serializable {
  private static final long serialVersionUID = 1L;
  private final int[] positions;

  public EvalPath() {
    this(new int[0]);
  }

  private EvalPath(int[] positions) {
    this.positions = positions;
  }

  public EvalPath addPosition(int position) {
    int[] next = Arrays.copyOf(positions, positions.length + 1);
    next[positions.length] = position;
    return new EvalPath(next);
  }

  @Override
  public String toString() {
    return Arrays.toString(positions);
  }
}
