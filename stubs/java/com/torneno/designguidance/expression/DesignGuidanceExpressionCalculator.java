// Stand-in for the platform: runs the registered guidance tree visitors over a parsed expression.
package com.torneno.designguidance.expression;

import com.torneno.designguidance.expression.visitors.DesignGuidanceTreeVisitorProvider;
import com.torneno.features.FeatureToggleClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DesignGuidanceExpressionCalculator {
  private final List<DesignGuidanceTreeVisitorProvider> visitorProviders;
  private final FeatureToggleClient featureToggleClient;

  public DesignGuidanceExpressionCalculator(List<DesignGuidanceTreeVisitorProvider> visitorProviders,
      FeatureToggleClient featureToggleClient) {
    this.visitorProviders = Collections.unmodifiableList(new ArrayList<>(visitorProviders));
    this.featureToggleClient = featureToggleClient;
  }
}
