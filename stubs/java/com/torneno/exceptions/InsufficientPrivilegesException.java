// Stand-in for the platform: the caller lacks the rights for the requested object.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class InsufficientPrivilegesException extends AppianException {
  public InsufficientPrivilegesException(ErrorCode errorCode, Object... errorCodeArguments) {
    super(errorCode, errorCodeArguments);
  }
}
