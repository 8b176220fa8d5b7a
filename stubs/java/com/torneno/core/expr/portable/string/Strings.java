// Stand-in for the platform: small string helpers.
package com.torneno.core.expr.portable.string;

public final class Strings {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
