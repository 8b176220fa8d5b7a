// Stand-in for the platform: a record field type and the type ids it may be switched to.
package com.torneno.record.fields;

import java.util.ArrayList;
import java.util.List;

public class RecordFieldTypeMapping {
  private final Long typeId;
  private final List<Long> interchangeableTypeIds;

  public RecordFieldTypeMapping(Long typeId, List<Long> interchangeableTypeIds) {
    this.typeId = typeId;
    this.interchangeableTypeIds = new ArrayList<>(interchangeableTypeIds);
  }

  public Long getTypeId() {
    return typeId;
  }

  public List<Long> getInterchangeableTypeIds() {
    return new ArrayList<>(interchangeableTypeIds);
  }
}
