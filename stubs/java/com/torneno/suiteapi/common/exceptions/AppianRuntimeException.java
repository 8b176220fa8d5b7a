// Stand-in for the platform: unchecked error carrying an error code and its message arguments.
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

public class AppianRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;
  private final Object[] errorCodeArguments;

  public AppianRuntimeException(ErrorCode errorCode, Object... errorCodeArguments) {
    super(errorCode.getMessage(new LocaleFormatter(Locale.getDefault()), errorCodeArguments));
    this.errorCode = errorCode;
    this.errorCodeArguments = errorCodeArguments == null ? new Object[0] : errorCodeArguments;
  }

  public AppianRuntimeException(AppianException cause) {
    super(cause.getMessage(), cause);
    this.errorCode = cause.getErrorCode();
    this.errorCodeArguments = cause.getErrorCodeArguments();
  }

  public Object[] getErrorCodeArguments() {
    return errorCodeArguments;
  }

  public String getLocalizedMessage(Locale locale) {
    return errorCode.getMessage(new LocaleFormatter(locale), errorCodeArguments);
  }
}
