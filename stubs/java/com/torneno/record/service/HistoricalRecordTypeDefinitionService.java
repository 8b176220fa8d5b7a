// Stand-in for the platform: version statistics over the stored record type definitions.
package com.torneno.record.service;

import java.util.IntSummaryStatistics;

public class HistoricalRecordTypeDefinitionService {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public HistoricalRecordTypeDefinitionService(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  public RecordTypeVersionsMetricsStats getRecordTypeVersionsMetricsStats() {
    IntSummaryStatistics versions = recordTypeDefinitionService.getVersionCounts().stream().mapToInt(Integer::intValue).summaryStatistics();
    if (versions.getCount() == 0) {
      return new RecordTypeVersionsMetricsStats(0, 0, 0, 0.0);
    }
    return new RecordTypeVersionsMetricsStats((int) versions.getCount(), versions.getMax(), versions.getMin(), versions.getAverage());
  }
}
