// Stand-in for the platform: unchecked error raised while an expression runs.
package com.torneno.core.expr.exceptions;

public class ExpressionRuntimeException extends RuntimeException {
  public ExpressionRuntimeException(String message) {
    super(message);
  }
}
