// Stand-in for the platform: declares the custom field evaluator factory.
package com.torneno.record.customfields;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CustomFieldSpringConfig {
  @Bean
  public CustomFieldEvaluatorFactory customFieldEvaluatorFactory() {
    return new CustomFieldEvaluatorFactory();
  }
}
