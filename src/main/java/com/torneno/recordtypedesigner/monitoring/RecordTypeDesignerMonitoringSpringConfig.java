/*
 * Spring configuration that registers the record type versions metrics scheduler as a bean. It
 * imports the shared monitoring and record common configurations so the context can supply the
 * scheduler's constructor arguments.
 */
package com.torneno.recordtypedesigner.monitoring;

import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.common.monitoring.MonitoringSharedSpringConfig;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.service.HistoricalRecordTypeDefinitionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
MonitoringSharedSpringConfig.class,
RecordCommonSpringConfig.class
})
public class RecordTypeDesignerMonitoringSpringConfig {
  // Spring resolves both parameters from the context, and the bean only wires them into the
  // scheduler.
  @Bean
  public RecordTypeVersionsMetricsLogScheduler recordTypeVersionsMetricsLogScheduler(MonitoringConfiguration config, HistoricalRecordTypeDefinitionService historicalRecordTypeDefinitionService) {
    return new RecordTypeVersionsMetricsLogScheduler(config, historicalRecordTypeDefinitionService);
  }

}
