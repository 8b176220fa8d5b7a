// Stand-in for the platform: declares the object and security helpers that the guidance visitors use.
package com.torneno.designguidance.visitors;

import com.torneno.common.securityconfig.RecordSecurityToCdtConverter;
import com.torneno.object.AppianObjectService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class VisitorFunctionHelpersSpringConfig {
  @Bean
  public AppianObjectService objectService() {
    return new AppianObjectService();
  }

  @Bean
  public RecordSecurityToCdtConverter recordSecurityToCdtConverter() {
    return new RecordSecurityToCdtConverter();
  }
}
