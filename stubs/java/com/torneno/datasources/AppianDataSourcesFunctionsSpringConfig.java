// Stand-in for the platform: declares the data source settings.
package com.torneno.datasources;

import com.torneno.rdbms.config.DataConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianDataSourcesFunctionsSpringConfig {
  @Bean
  public DataConfiguration dataConfiguration() {
    return new DataConfiguration();
  }
}
