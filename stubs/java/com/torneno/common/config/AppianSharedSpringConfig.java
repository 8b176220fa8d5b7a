// Stand-in for the platform: declares the shared services: toggles, service context, security context and settings.
package com.torneno.common.config;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianSharedSpringConfig {
  @Bean
  public FeatureToggleClient featureToggleClient(List<FeatureToggleDefinition> featureToggleDefinitions) {
    return new FeatureToggleClient(featureToggleDefinitions);
  }

  @Bean
  public ServiceContextProvider serviceContextProvider() {
    return new ServiceContextProvider();
  }

  @Bean
  public SpringSecurityContext springSecurityContext() {
    return new SpringSecurityContext();
  }

  @Bean
  public SettingsProvider settingsProvider() {
    return new SettingsProvider();
  }
}
