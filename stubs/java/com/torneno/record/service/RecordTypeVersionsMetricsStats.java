// Stand-in for the platform: how many record types exist and how many versions they have.
package com.torneno.record.service;

public class RecordTypeVersionsMetricsStats {
  private final int totalNumRecordTypes;
  private final int maxNumberOfVersions;
  private final int minNumberOfVersions;
  private final double averageNumberOfVersions;

  public RecordTypeVersionsMetricsStats(int totalNumRecordTypes, int maxNumberOfVersions, int minNumberOfVersions,
      double averageNumberOfVersions) {
    this.totalNumRecordTypes = totalNumRecordTypes;
    this.maxNumberOfVersions = maxNumberOfVersions;
    this.minNumberOfVersions = minNumberOfVersions;
    this.averageNumberOfVersions = averageNumberOfVersions;
  }

  public int getTotalNumRecordTypes() {
    return totalNumRecordTypes;
  }

  public int getMaxNumberOfVersions() {
    return maxNumberOfVersions;
  }

  public int getMinNumberOfVersions() {
    return minNumberOfVersions;
  }

  public double getAverageNumberOfVersions() {
    return averageNumberOfVersions;
  }
}
