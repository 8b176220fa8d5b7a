// Stand-in for the platform: expression error raised by a function body.
package com.torneno.core.expr.exceptions;

public class FunctionException extends ScriptException {
  public FunctionException(String message) {
    super(message);
  }
}
