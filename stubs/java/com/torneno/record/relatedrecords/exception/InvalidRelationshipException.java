// Stand-in for the platform: a relationship path names a relationship the record type does not have.
package com.torneno.record.relatedrecords.exception;

public class InvalidRelationshipException extends RuntimeException {
  public InvalidRelationshipException(String message) {
    super(message);
  }
}
