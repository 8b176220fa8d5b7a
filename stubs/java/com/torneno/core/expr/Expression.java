// Stand-in for the platform: an expression text in stored or display form; the stand-in writes both forms alike.
package com.torneno.core.expr;

public class Expression {
  private final String text;
  private final ExpressionTransformationState state;

  private Expression(String text, ExpressionTransformationState state) {
    this.text = text;
    this.state = state;
  }

  public static Expression of(String text, ExpressionTransformationState state) {
    return new Expression(text, state);
  }

  public static Expression fromStoredForm(String text) {
    return new Expression(text, ExpressionTransformationState.STORED);
  }

  public static Expression fromDisplayForm(String text) {
    return new Expression(text, ExpressionTransformationState.DISPLAY);
  }

  /** The text as designers see it; the stand-in has no stored-only notation, so it is the text itself. */
  public String getDisplayExpression() {
    return text;
  }

  @Override
  public String toString() {
    return state + ":" + text;
  }
}
