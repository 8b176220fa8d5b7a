// Stand-in for the platform: the target record type of a relationship cannot be found or read.
package com.torneno.record.relatedrecords.exception;

public class InvalidTargetRecordTypeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public InvalidTargetRecordTypeException(String message, Throwable cause) {
    super(message, cause);
  }
}
