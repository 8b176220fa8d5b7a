// Stand-in for the platform: declares the database schema analyzer.
package com.torneno.objecttemplates;

import com.torneno.objecttemplates.templaterecipehelper.datatype.DatabaseSchemaAnalyzer;
import com.torneno.record.service.RecordTypeDefinitionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectTemplatesInAeSpringConfig {
  @Bean
  public DatabaseSchemaAnalyzer databaseSchemaAnalyzer(RecordTypeDefinitionService recordTypeDefinitionService) {
    return new DatabaseSchemaAnalyzer(recordTypeDefinitionService);
  }
}
