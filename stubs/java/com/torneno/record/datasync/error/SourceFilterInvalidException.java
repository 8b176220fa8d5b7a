// Stand-in for the platform: thrown when a record source filter cannot be used, with the reason.
package com.torneno.record.datasync.error;

import com.torneno.record.sources.schema.SourceFilterMismatch;

import java.util.List;
import java.util.Locale;

public class SourceFilterInvalidException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public enum Reason {
    LOGICAL_EXPRESSION_EXPECTED, BLOCKED_FUNCTION_FOUND, RULE_FOUND, CONSTANT_FOUND, UNSUPPORTED_VALUE_TYPE,
    SOURCE_FIELD_MISMATCH, EXPRESSION_EVALUATION_ERROR
  }

  private final Reason reason;

  public SourceFilterInvalidException(Reason reason) {
    super(String.valueOf(reason));
    this.reason = reason;
  }

  public Reason getReason() {
    return reason;
  }

  public Object[] getMessageArgs() {
    return new Object[0];
  }

  public List<SourceFilterMismatch> getSourceFilterMismatches() {
    return List.of();
  }

  public String getLocalizedMessage(Locale locale) {
    return getLocalizedMessage();
  }
}
