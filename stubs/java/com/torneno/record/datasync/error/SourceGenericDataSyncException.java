// Stand-in for the platform: thrown when reading the source system failed.
package com.torneno.record.datasync.error;

public class SourceGenericDataSyncException extends RuntimeException {
  public SourceGenericDataSyncException(String message, Throwable cause) {
    super(message, cause);
  }
}
