// Stand-in for the platform: the configured data sources, each a JDBC URL set by the system property datasource.<name>.url.
package com.torneno.rdbms.config;

import java.util.Set;
import java.util.TreeSet;

public class DataConfiguration {
  public static final String PRIMARY_DATA_SOURCE_KEY = "primary";
  private static final String PREFIX = "datasource.";

  public Set<String> getNonPrimaryDataSourceKeys() {
    Set<String> keys = new TreeSet<>();
    for (String name : System.getProperties().stringPropertyNames()) {
      if (name.startsWith(PREFIX) && name.endsWith(".url")) {
        keys.add(name.substring(PREFIX.length(), name.length() - ".url".length()));
      }
    }
    keys.remove(PRIMARY_DATA_SOURCE_KEY);
    return keys;
  }

  // Null when not configured; the primary data source defaults to an in-memory H2 database.
  public String getUrl(String dataSourceKey) {
    String url = System.getProperty(PREFIX + dataSourceKey + ".url");
    return url == null && PRIMARY_DATA_SOURCE_KEY.equals(dataSourceKey) ? "jdbc:h2:mem:primary;DB_CLOSE_DELAY=-1" : url;
  }

  public String getUser(String dataSourceKey) {
    return System.getProperty(PREFIX + dataSourceKey + ".user", "sa");
  }

  public String getPassword(String dataSourceKey) {
    return System.getProperty(PREFIX + dataSourceKey + ".password", "");
  }
}
