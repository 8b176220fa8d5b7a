// Stand-in for the platform: the form an expression text is in (as stored, or as designers see it).
package com.torneno.core.expr;

public enum ExpressionTransformationState {
  STORED, DISPLAY
}
