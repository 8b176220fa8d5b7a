// Stand-in for the platform: the type ids that a record field type may be switched to.
package com.torneno.record.fields;

import java.util.ArrayList;
import java.util.List;

public class RecordFieldTypeMapping {
  private final List<Long> interchangeableTypeIds;

  public RecordFieldTypeMapping(List<Long> interchangeableTypeIds) {
    this.interchangeableTypeIds = new ArrayList<>(interchangeableTypeIds);
  }

  public List<Long> getInterchangeableTypeIds() {
    return new ArrayList<>(interchangeableTypeIds);
  }
}
