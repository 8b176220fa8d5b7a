// Stand-in for the platform: declares the record functions and the field, security and picker services they use.
package com.torneno.record;

import com.torneno.record.fn.GetRecordFieldFunction;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityServiceFactory;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityConstantService;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityGroupResolver;
import com.torneno.record.service.RecordReplicaConfigurationComparator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordFunctionsSpringConfig {
  @Bean
  public GetRecordFieldFunction getRecordFieldFunction() {
    return new GetRecordFieldFunction();
  }

  @Bean
  public RecordFieldPickerChoicesGenerator recordFieldPickerChoicesGenerator() {
    return new RecordFieldPickerChoicesGenerator();
  }

  @Bean
  public FieldSecurityServiceFactory fieldSecurityServiceFactory() {
    return new FieldSecurityServiceFactory();
  }

  @Bean
  public DependencyTypeExtractor dependencyTypeExtractor() {
    return new DependencyTypeExtractor();
  }

  @Bean
  public RecordLevelSecurityConstantService recordLevelSecurityConstantService() {
    return new RecordLevelSecurityConstantService();
  }

  @Bean
  public RecordLevelSecurityGroupResolver recordLevelSecurityGroupResolver() {
    return new RecordLevelSecurityGroupResolver();
  }

  @Bean
  public RecordReplicaConfigurationComparator recordReplicaConfigurationComparator() {
    return new RecordReplicaConfigurationComparator();
  }
}
