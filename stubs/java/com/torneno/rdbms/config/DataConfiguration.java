// Stand-in for the platform: the configured data sources (the primary one and the others).
package com.torneno.rdbms.config;

import java.util.Set;

public class DataConfiguration {
  public Set<String> getNonPrimaryDataSourceKeys() {
    throw new UnsupportedOperationException("DataConfiguration.getNonPrimaryDataSourceKeys: not in the stand-in yet");
  }
}
