// Stand-in for the platform: thrown when a sync expression of a record source fails, with a code saying why.
package com.torneno.record.datasync.error;

import java.util.Locale;

public class SourceExpressionErrorException extends RuntimeException {
  public enum ExpressionErrorCode {
    BLOCKED_FUNCTIONS, BLOCKED_FUNCTIONS_RELAXED, RESULT_INVALID_TYPE, INCONSISTENT_FIELD_TYPE_INFERENCE,
    UNSUPPORTED_FIELD_TYPE_INFERENCE, INVALID_RULE_INPUT, BATCH_LIMIT_EXCEEDED, INTEGRATION_ERROR,
    TRANSFORMATION_BLOCKED_FUNCTIONS
  }

  private final ExpressionErrorCode expressionErrorCode;
  private final Object[] expressionErrorCodeArguments;

  public SourceExpressionErrorException(ExpressionErrorCode expressionErrorCode, Throwable cause,
      Object... expressionErrorCodeArguments) {
    super(String.valueOf(expressionErrorCode), cause);
    this.expressionErrorCode = expressionErrorCode;
    this.expressionErrorCodeArguments = expressionErrorCodeArguments;
  }

  public ExpressionErrorCode getExpressionErrorCode() {
    return expressionErrorCode;
  }

  public Object[] getExpressionErrorCodeArguments() {
    return expressionErrorCodeArguments;
  }

  public String getLocalizedMessage(Locale locale) {
    return getLocalizedMessage();
  }
}
