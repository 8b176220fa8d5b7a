// Stand-in for the platform: declares the expression guidance calculator over every visitor provider.
package com.torneno.designguidance.expression;

import com.torneno.designguidance.expression.visitors.DesignGuidanceTreeVisitorProvider;
import com.torneno.features.FeatureToggleClient;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DesignGuidanceExpressionSpringConfig {
  @Bean
  public DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator(List<DesignGuidanceTreeVisitorProvider> visitorProviders, FeatureToggleClient featureToggleClient) {
    return new DesignGuidanceExpressionCalculator(visitorProviders, featureToggleClient);
  }
}
