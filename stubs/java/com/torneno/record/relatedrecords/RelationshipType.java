// Stand-in for the platform: the cardinality of a record relationship, with its text form and inverse.
package com.torneno.record.relatedrecords;

public enum RelationshipType {
  ONE_TO_ONE, MANY_TO_ONE, ONE_TO_MANY;

  public String getText() {
    return name();
  }

  public static RelationshipType fromText(String text) {
    for (RelationshipType type : values()) {
      if (type.getText().equals(text)) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown relationship type [" + text + "]");
  }

  public RelationshipType getInverse() {
    return switch (this) {
      case MANY_TO_ONE -> ONE_TO_MANY;
      case ONE_TO_MANY -> MANY_TO_ONE;
      case ONE_TO_ONE -> ONE_TO_ONE;
    };
  }
}
