// Stand-in for the platform: thrown when the source system did not answer.
package com.torneno.record.datasync.error;

public class SourceNoResponseException extends RuntimeException {
  public SourceNoResponseException(String message, Throwable cause) {
    super(message, cause);
  }
}
