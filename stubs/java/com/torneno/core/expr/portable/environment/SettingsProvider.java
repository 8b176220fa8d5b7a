// Stand-in for the platform: server settings; the suite base URI comes from the system property suite.baseUri.
package com.torneno.core.expr.portable.environment;

public class SettingsProvider {
  static final String DEFAULT_SUITE_BASE_URI = "http://localhost:8080/suite";

  public String getSuiteBaseUri() {
    return System.getProperty("suite.baseUri", DEFAULT_SUITE_BASE_URI);
  }
}
