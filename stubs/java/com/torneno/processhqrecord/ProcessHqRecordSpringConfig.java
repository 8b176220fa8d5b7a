// Stand-in for the platform: declares the process services and the data steward check.
package com.torneno.processhqrecord;

import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.suiteapi.process.ProcessDesignService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessHqRecordSpringConfig {
  @Bean
  public ProcessHqRecordTypeService processHqRecordTypeService(RecordTypeDefinitionService recordTypeDefinitionService) {
    return new ProcessHqRecordTypeService(recordTypeDefinitionService);
  }

  @Bean
  public ProcessDesignService processDesignService() {
    return new ProcessDesignService();
  }

  @Bean
  public DataStewardAccessValidator dataStewardAccessValidator(RecordTypeDefinitionService recordTypeDefinitionService) {
    return new DataStewardAccessValidator(recordTypeDefinitionService);
  }
}
