// Stand-in for the platform: declares a feature toggle and its default state.
package com.torneno.features.internal;

public class FeatureToggleDefinition {
  private final String name;
  private final boolean enabledByDefault;

  public FeatureToggleDefinition(String name, boolean enabledByDefault) {
    this.name = name;
    this.enabledByDefault = enabledByDefault;
  }

  public String getName() {
    return name;
  }

  public boolean isEnabledByDefault() {
    return enabledByDefault;
  }
}
