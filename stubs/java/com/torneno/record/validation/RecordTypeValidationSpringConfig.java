// Stand-in for the platform: declares the record type field, relationship and events validators.
package com.torneno.record.validation;

import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.relatedrecords.service.RecordRelationshipValidationService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.recordevents.RecordEventsCfgValidator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordTypeValidationSpringConfig {
  @Bean
  public RecordTypeFieldValidator recordTypeFieldValidator(RecordTypeFacade recordTypeFacade) {
    return new RecordTypeFieldValidator(recordTypeFacade);
  }

  @Bean
  public UnpersistedRecordTypeFieldValidator unpersistedRecordTypeFieldValidator(RecordTypeFieldValidator recordTypeFieldValidator) {
    return new UnpersistedRecordTypeFieldValidator(recordTypeFieldValidator);
  }

  @Bean
  public RecordRelationshipValidationService recordRelationshipValidationService(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    return new RecordRelationshipValidationService(recordTypeDefinitionService, recordTypeFactory);
  }

  @Bean
  public RecordEventsCfgValidator recordEventsCfgValidator() {
    return new RecordEventsCfgValidator();
  }
}
