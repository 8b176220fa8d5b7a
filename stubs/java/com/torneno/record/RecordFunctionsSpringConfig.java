// Stand-in for the platform: declares the record functions and the field, security and picker services they use.
package com.torneno.record;

import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.record.fn.GetRecordFieldFunction;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityServiceFactory;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityConstantService;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityGroupResolver;
import com.torneno.record.service.RecordReplicaConfigurationComparator;
import com.torneno.record.service.RecordTypeDefinitionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordFunctionsSpringConfig {
  @Bean
  public GetRecordFieldFunction getRecordFieldFunction() {
    return new GetRecordFieldFunction();
  }

  @Bean
  public RecordFieldPickerChoicesGenerator recordFieldPickerChoicesGenerator(RecordTypeDefinitionService recordTypeDefinitionService,
      FieldSecurityServiceFactory fieldSecurityServiceFactory, DataStewardAccessValidator dataStewardAccessValidator) {
    return new RecordFieldPickerChoicesGenerator(recordTypeDefinitionService, fieldSecurityServiceFactory, dataStewardAccessValidator);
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
  public RecordLevelSecurityConstantService recordLevelSecurityConstantService(com.torneno.rdbms.config.DataConfiguration dataConfiguration) {
    return new RecordLevelSecurityConstantService(dataConfiguration);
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
