// Stand-in for the platform: answers toggles from their declarations; a toggle nobody declared is enabled.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureToggleClient {
  static final boolean UNDECLARED_DEFAULT = true;
  private final Map<String, Boolean> toggles = new HashMap<>();

  public FeatureToggleClient(List<FeatureToggleDefinition> definitions) {
    for (FeatureToggleDefinition definition : definitions) {
      Boolean previous = toggles.put(definition.getName(), definition.isEnabledByDefault());
      if (previous != null && previous != definition.isEnabledByDefault()) {
        throw new IllegalStateException("The toggle " + definition.getName() + " is declared twice with different defaults");
      }
    }
  }

  public boolean isFeatureEnabled(String name) {
    return toggles.getOrDefault(name, UNDECLARED_DEFAULT);
  }
}
