// Stand-in for the platform: a literal reference to a record field, possibly through relationships.
package com.torneno.expr.lor.records;

import com.torneno.core.expr.tree.RecordBasedLiteralObjectReference;

import java.util.List;

public class LiteralRecordFieldReference extends RecordBasedLiteralObjectReference {
  private static final long serialVersionUID = 1L;
  private final String uuid;

  public LiteralRecordFieldReference(String baseRecordTypeUuid, List<String> relationshipPath, String uuid) {
    super(baseRecordTypeUuid, relationshipPath);
    this.uuid = uuid;
  }

  /** The uuid of the referenced field. */
  public String getUuid() {
    return uuid;
  }

  /** Whether the relationship path resolves to a record type. */
  public boolean isTerminalRecordTypeValid() {
    throw new UnsupportedOperationException("LiteralRecordFieldReference.isTerminalRecordTypeValid: not in the stand-in yet");
  }

  @Override
  public String asStoredForm() {
    return storedPath() + ".fields.{" + uuid + "}";
  }
}
