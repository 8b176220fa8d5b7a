// Stand-in for the platform: the comparison joining the source and target fields of a relationship.
package com.torneno.record.relatedrecords;

public enum RelationshipOperator {
  EQUALS("=");

  private final String text;

  RelationshipOperator(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
