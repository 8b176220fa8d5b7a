// Stand-in for the platform: checked error raised while evaluating an expression.
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
  public ScriptException(String message) {
    super(message);
  }
}
