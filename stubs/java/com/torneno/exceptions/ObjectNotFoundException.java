// Stand-in for the platform: the requested object does not exist (or is hidden from the caller).
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ObjectNotFoundException extends AppianException {
  public ObjectNotFoundException(Object objectId, ErrorCode errorCode, Object... errorCodeArguments) {
    super(errorCode, errorCodeArguments);
  }
}
