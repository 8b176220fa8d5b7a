// Stand-in for the platform: argument assertions.
package com.torneno.core.expr.portable.assertions;

public final class Preconditions {
  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }
}
