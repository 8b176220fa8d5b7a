// Stand-in for the platform: thrown when the source system refused the credentials.
package com.torneno.record.datasync.error;

public class SourceBadCredentialsException extends RuntimeException {
  public SourceBadCredentialsException(String message, Throwable cause) {
    super(message, cause);
  }
}
