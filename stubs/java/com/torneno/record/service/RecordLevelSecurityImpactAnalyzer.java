// Stand-in for the platform: finds the record types whose security rules use given record fields.
package com.torneno.record.service;

import java.util.Set;

public class RecordLevelSecurityImpactAnalyzer {
  public RecordLevelSecurityImpactAnalyzer() {
  }

  public Set<String> getImpactedRecordTypeUuids(Set<String> recordFieldUuids, String recordTypeUuid) {
    throw new UnsupportedOperationException("RecordLevelSecurityImpactAnalyzer.getImpactedRecordTypeUuids: not in the stand-in yet");
  }
}
