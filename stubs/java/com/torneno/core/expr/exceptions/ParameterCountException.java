// Stand-in for the platform: a function was given too few or too many arguments.
package com.torneno.core.expr.exceptions;

public class ParameterCountException extends ExpressionRuntimeException {
  public ParameterCountException(String message) {
    super(message);
  }

  public static void check(Object[] args, int min, int max) {
    int n = args == null ? 0 : args.length;
    if (n < min || n > max) {
      throw new ParameterCountException(min == max
          ? String.format("Expected %d argument(s) but got %d", min, n)
          : String.format("Expected %d to %d arguments but got %d", min, max, n));
    }
  }
}
