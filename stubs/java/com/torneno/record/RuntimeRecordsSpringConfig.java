// Stand-in for the platform: declares the security impact analyzer and the synced record type validation.
package com.torneno.record;

import com.torneno.record.service.RecordLevelSecurityImpactAnalyzer;
import com.torneno.record.service.SyncedRecordTypeValidationSupplier;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RuntimeRecordsSpringConfig {
  @Bean
  public RecordLevelSecurityImpactAnalyzer recordLevelSecurityImpactAnalyzer(com.torneno.record.service.RecordTypeDefinitionService definitions,
      com.torneno.record.recordlevelsecurity.DependencyTypeExtractor extractor, com.torneno.common.securityconfig.RecordSecurityToCdtConverter converter) {
    return new RecordLevelSecurityImpactAnalyzer(definitions, extractor, converter);
  }

  @Bean
  public SyncedRecordTypeValidationSupplier syncedRecordTypeValidationSupplier(SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory) {
    return new SyncedRecordTypeValidationSupplier(sourceSystemConnectorFactory);
  }
}
