// Stand-in for the platform: a literal reference to one metadata entry of a record field.
package com.torneno.expr.lor.records;

import com.torneno.core.expr.tree.RecordBasedLiteralObjectReference;

import java.util.List;

public class LiteralRecordFieldMetadataReference extends RecordBasedLiteralObjectReference {
  private static final long serialVersionUID = 1L;
  private final String uuid;
  private final String recordFieldMetadataUuid;

  public LiteralRecordFieldMetadataReference(String baseRecordTypeUuid, List<String> relationshipPath, String uuid,
      String recordFieldMetadataUuid) {
    super(baseRecordTypeUuid, relationshipPath);
    this.uuid = uuid;
    this.recordFieldMetadataUuid = recordFieldMetadataUuid;
  }

  public String getUuid() {
    return uuid;
  }

  public String getRecordFieldMetadataUuid() {
    return recordFieldMetadataUuid;
  }

  @Override
  public String asStoredForm() {
    return storedPath() + ".fields.{" + uuid + "}.metadata.{" + recordFieldMetadataUuid + "}";
  }
}
