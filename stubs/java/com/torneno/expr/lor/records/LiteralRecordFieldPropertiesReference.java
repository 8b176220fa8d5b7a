// Stand-in for the platform: a literal reference to a property set of a record field.
package com.torneno.expr.lor.records;

import com.torneno.core.expr.tree.RecordBasedLiteralObjectReference;

import java.util.List;

public class LiteralRecordFieldPropertiesReference extends RecordBasedLiteralObjectReference {
  private static final long serialVersionUID = 1L;
  private final String uuid;
  private final String recordFieldPropertiesUuid;

  public LiteralRecordFieldPropertiesReference(String baseRecordTypeUuid, List<String> relationshipPath, String uuid,
      String recordFieldPropertiesUuid) {
    super(baseRecordTypeUuid, relationshipPath);
    this.uuid = uuid;
    this.recordFieldPropertiesUuid = recordFieldPropertiesUuid;
  }

  public String getUuid() {
    return uuid;
  }

  public String getRecordFieldPropertiesUuid() {
    return recordFieldPropertiesUuid;
  }

  @Override
  public String asStoredForm() {
    return storedPath() + ".fields.{" + uuid + "}.properties.{" + recordFieldPropertiesUuid + "}";
  }
}
