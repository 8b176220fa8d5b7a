// Stand-in for the platform: resolved relationship hops keyed by relationship uuid.
package com.torneno.record.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResolvedRecordRelationshipMap {
  private final Map<String, RecordRelationshipInfo> infosByRelationshipUuid;

  public ResolvedRecordRelationshipMap(Map<String, RecordRelationshipInfo> infosByRelationshipUuid) {
    this.infosByRelationshipUuid = new LinkedHashMap<>(infosByRelationshipUuid);
  }

  public RecordRelationshipInfo getResolvedRelationshipInfoForRelationshipUuidUnsafe(String relationshipUuid) {
    return infosByRelationshipUuid.get(relationshipUuid);
  }
}
