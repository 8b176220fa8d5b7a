// Stand-in for the platform: error codes with their plain message patterns.
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
  GENERIC_RUNTIME_ERROR("An unexpected error occurred."),
  DATA_SOURCE_NOT_FOUND("The data source {0} does not exist."),
  FAILED_TO_GENERATE_UNIQUE_RECORD_TYPE_URL_STUB("Could not generate a unique URL stub for the record type."),
  RECORD_NOT_FOUND_INSUFFICIENT_PRIVILEGES("The record type {0} does not exist or you do not have permission to view it."),
  SXBR_BATCH_LIMIT_EXCEEDED("The source expression returned {0} rows in one batch, but at most {1} rows are allowed."),
  SXBR_BLOCKED_FUNCTIONS("The source expression uses functions that are not allowed in a record type source."),
  SXBR_BLOCKED_FUNCTIONS_RELAXED("The source expression uses functions that are never allowed in a record type source."),
  SXBR_INTEGRATION_ERROR("The integration {0} called by the source expression failed ({1}): {2}"),
  SXBR_INVALID_RULE_INPUT("The source expression rule has rule inputs that a record type source cannot fill."),
  SXBR_INVALID_TRANSFORMATION_RETURN("The transformation expression returned a value of an unsupported type."),
  SXBR_INVALID_TRANSFORMATION_RULE_INPUT("The transformation rule has rule inputs that a transformation cannot fill."),
  SXBR_RESULT_INVALID_TYPE("The source expression returned a value of an unsupported type."),
  SXBR_TRANSFORMATION_BLOCKED_FUNCTIONS("The transformation expression uses functions that are not allowed in a transformation.");

  private final String pattern;

  ErrorCode(String pattern) {
    this.pattern = pattern;
  }

  public String getMessage(LocaleFormatter formatter, Object... args) {
    return formatter.format(pattern, args);
  }
}
