// Stand-in for the platform: checked error carrying an error code and its message arguments.
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

public class AppianException extends Exception {
  private final ErrorCode errorCode;
  private final Object[] errorCodeArguments;

  public AppianException(ErrorCode errorCode, Object... errorCodeArguments) {
    super(errorCode.getMessage(new LocaleFormatter(Locale.getDefault()), errorCodeArguments));
    this.errorCode = errorCode;
    this.errorCodeArguments = errorCodeArguments == null ? new Object[0] : errorCodeArguments;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  public Object[] getErrorCodeArguments() {
    return errorCodeArguments;
  }
}
