// Stand-in for the platform: thrown when the source system refused the credentials.
package com.torneno.record.datasync.error;

public class SourceBadCredentialsException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public SourceBadCredentialsException(String message, Throwable cause) {
    super(message, cause);
  }
}
