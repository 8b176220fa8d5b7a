// Stand-in for the platform: declares the in-memory record type store, its version history and the replica load events.
package com.torneno.record;

import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.HistoricalRecordTypeDefinitionService;
import com.torneno.record.service.RecordTypeDefinitionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordCommonSpringConfig {
  @Bean
  public RecordTypeDefinitionService recordTypeDefinitionService() {
    return new RecordTypeDefinitionService();
  }

  @Bean
  public HistoricalRecordTypeDefinitionService historicalRecordTypeDefinitionService(RecordTypeDefinitionService recordTypeDefinitionService) {
    return new HistoricalRecordTypeDefinitionService(recordTypeDefinitionService);
  }

  @Bean
  public ReplicaLoadEventService replicaLoadEventService() {
    return new ReplicaLoadEventService();
  }
}
