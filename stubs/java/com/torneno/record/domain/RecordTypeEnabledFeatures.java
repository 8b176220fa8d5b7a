// Stand-in for the platform: bit flags of the features enabled on a record type.
package com.torneno.record.domain;

public final class RecordTypeEnabledFeatures {
  public static final long RTD_FIELD_REFERENCES_BITMASK = 1L;
  public static final long PROCESS_HQ_BITMASK = 1L << 1;

  private RecordTypeEnabledFeatures() {
  }

  public static boolean isFeatureEnabled(long enabledFeatures, long featureBitmask) {
    return (enabledFeatures & featureBitmask) == featureBitmask;
  }
}
