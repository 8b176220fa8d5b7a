// Stand-in for the platform: expression error tied to the parse tree (bad call, unavailable function).
package com.torneno.core.expr.exceptions;

public class ParseTreeException extends ScriptException {
  public ParseTreeException(String message) {
    super(message);
  }
}
