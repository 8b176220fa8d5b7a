// Stand-in for the platform: version statistics over the stored record type definitions.
package com.torneno.record.service;

import java.util.List;

public class HistoricalRecordTypeDefinitionService {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public HistoricalRecordTypeDefinitionService(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  /** Counts of record types and of their versions; all zero when nothing is stored. */
  public RecordTypeVersionsMetricsStats getRecordTypeVersionsMetricsStats() {
    List<Integer> versionCounts = recordTypeDefinitionService.getVersionCounts();
    if (versionCounts.isEmpty()) {
      return new RecordTypeVersionsMetricsStats(0, 0, 0, 0.0);
    }
    int max = versionCounts.stream().mapToInt(Integer::intValue).max().getAsInt();
    int min = versionCounts.stream().mapToInt(Integer::intValue).min().getAsInt();
    double average = versionCounts.stream().mapToInt(Integer::intValue).average().getAsDouble();
    return new RecordTypeVersionsMetricsStats(versionCounts.size(), max, min, average);
  }
}
