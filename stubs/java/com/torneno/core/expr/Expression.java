// Stand-in for the platform: an expression text in stored form (record references by uuid) or display form (by name).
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

  public String getDisplayExpression() {
    return state == ExpressionTransformationState.STORED ? ParseFactory.toDisplayForm(text) : text;
  }

  @Override
  public String toString() {
    return state + ":" + text;
  }
}
