// Stand-in for the platform: thrown when a record source filter cannot be used, with the reason.
package com.torneno.record.datasync.error;

import com.torneno.record.sources.schema.SourceFilterMismatch;

import java.util.List;
import java.util.Locale;

public class SourceFilterInvalidException extends RuntimeException {
  public enum Reason {
    LOGICAL_EXPRESSION_EXPECTED, BLOCKED_FUNCTION_FOUND, RULE_FOUND, CONSTANT_FOUND, UNSUPPORTED_VALUE_TYPE,
    SOURCE_FIELD_MISMATCH, EXPRESSION_EVALUATION_ERROR
  }

  private final Reason reason;
  private final transient List<SourceFilterMismatch> sourceFilterMismatches;
  private final Object[] messageArgs;

  public SourceFilterInvalidException(Reason reason) {
    this(reason, null, List.of());
  }

  public SourceFilterInvalidException(Reason reason, Throwable cause, List<SourceFilterMismatch> sourceFilterMismatches,
      Object... messageArgs) {
    super(String.valueOf(reason), cause);
    this.reason = reason;
    this.sourceFilterMismatches = sourceFilterMismatches;
    this.messageArgs = messageArgs;
  }

  public Reason getReason() {
    return reason;
  }

  public Object[] getMessageArgs() {
    return messageArgs;
  }

  public List<SourceFilterMismatch> getSourceFilterMismatches() {
    return sourceFilterMismatches;
  }

  public String getLocalizedMessage(Locale locale) {
    return getLocalizedMessage();
  }
}
