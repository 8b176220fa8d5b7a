// Stand-in for the platform: the target record type of a relationship cannot be found or read.
package com.torneno.record.relatedrecords.exception;

public class InvalidTargetRecordTypeException extends RuntimeException {
  public InvalidTargetRecordTypeException(String message, Throwable cause) {
    super(message, cause);
  }
}
