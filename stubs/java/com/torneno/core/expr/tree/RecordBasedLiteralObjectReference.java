// Stand-in for the platform: a literal reference that starts from a record type.
package com.torneno.core.expr.tree;

import java.util.List;

public abstract class RecordBasedLiteralObjectReference extends LiteralObjectReference {
  private static final long serialVersionUID = 1L;
  private final String baseRecordTypeUuid;
  private final List<String> relationshipPath;

  protected RecordBasedLiteralObjectReference(String baseRecordTypeUuid, List<String> relationshipPath) {
    this.baseRecordTypeUuid = baseRecordTypeUuid;
    this.relationshipPath = relationshipPath == null ? List.of() : List.copyOf(relationshipPath);
  }

  public String getBaseRecordTypeUuid() {
    return baseRecordTypeUuid;
  }

  /** The uuids of the relationships followed from the base record type, in order. */
  public List<String> getRelationshipPath() {
    return relationshipPath;
  }

  /** The stored form of the base record type and relationship path: recordType!{uuid}.relationships.{uuid}... */
  protected String storedPath() {
    StringBuilder sb = new StringBuilder("recordType!{").append(baseRecordTypeUuid).append('}');
    for (String relationshipUuid : relationshipPath) {
      sb.append(".relationships.{").append(relationshipUuid).append('}');
    }
    return sb.toString();
  }
}
