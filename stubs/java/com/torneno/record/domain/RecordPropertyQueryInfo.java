// Stand-in for the platform: query info of a field reached through relationships ("rel1.rel2.field").
package com.torneno.record.domain;

import java.util.ArrayList;
import java.util.List;

public class RecordPropertyQueryInfo {
  private static final String DELIMITER = ".";

  private final List<String> relationshipPath;
  private final String propertyUuid;

  public RecordPropertyQueryInfo(List<String> relationshipPath, String propertyUuid) {
    this.relationshipPath = relationshipPath == null ? new ArrayList<>() : new ArrayList<>(relationshipPath);
    this.propertyUuid = propertyUuid;
  }

  @Override
  public String toString() {
    if (relationshipPath.isEmpty()) {
      return propertyUuid;
    }
    return String.join(DELIMITER, relationshipPath) + DELIMITER + propertyUuid;
  }
}
