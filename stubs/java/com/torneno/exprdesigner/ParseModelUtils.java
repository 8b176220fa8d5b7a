// Stand-in for the platform: builds the expression editor's model of an expression text.
package com.torneno.exprdesigner;

public final class ParseModelUtils {
  private ParseModelUtils() {
  }

  public static EagerParseModel getParseModelFromExpression(String expression) {
    return new EagerParseModel(expression);
  }
}
