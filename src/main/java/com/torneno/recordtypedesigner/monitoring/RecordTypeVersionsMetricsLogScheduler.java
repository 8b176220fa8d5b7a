/*
 * Periodically logs aggregated record type version statistics for metrics. The runnable fetches
 * stats from HistoricalRecordTypeDefinitionService, orders them with
 * RecordTypeVersionsMetrics.getStatsAsList and writes them at INFO to a dedicated logger category.
 * The three overrides give AbstractLogScheduler the task, the on/off check and the period.
 */
package com.torneno.recordtypedesigner.monitoring;

import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.record.service.HistoricalRecordTypeDefinitionService;
import com.torneno.record.service.RecordTypeVersionsMetricsStats;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Logs the number of versions for all Record Types to be used for metrics purposes.
 */
public class RecordTypeVersionsMetricsLogScheduler extends AbstractLogScheduler {

  // This logger is specifically set to the data-metrics logger category.
  private static final Logger LOGGER = Logger.getLogger("com.appian.data-metrics.record-type-versions"); 
  /**
   * Queried anew on every run, so each log entry reflects the versions at that moment.
   */
  private final HistoricalRecordTypeDefinitionService historicalRecordTypeDefinitionService;
  private MonitoringConfiguration monitoringConfiguration;
  

  public RecordTypeVersionsMetricsLogScheduler(MonitoringConfiguration config,
      HistoricalRecordTypeDefinitionService historicalRecordTypeDefinitionService) {
    this.monitoringConfiguration = config;
    this.historicalRecordTypeDefinitionService = historicalRecordTypeDefinitionService;
  }
  
  @Override
  protected Runnable getLoggingRunnable() {
    // The service call runs each time the task executes, not when the runnable is created.
    return () -> {
      RecordTypeVersionsMetricsStats aggregatedData 
        = historicalRecordTypeDefinitionService.getRecordTypeVersionsMetricsStats();

      List<Object> dataToLog = RecordTypeVersionsMetrics.getStatsAsList(aggregatedData);
      // The list is logged as a single message, with values in the same order as the Layout
      // columns.
      LOGGER.info(dataToLog);
    };
  }

  @Override
  protected boolean isLoggingEnabled() {
    // Logging is on only while this category allows INFO, so raising its level turns the metrics
    // off.
    return LOGGER.isInfoEnabled();
  }

  @Override
  protected long getLogPeriodMs() {
    // The period is read from the monitoring configuration each time it is requested rather than
    // cached here.
    return monitoringConfiguration.getRecordTypeVersionsMetricsPeriodMs();
  }
  
}
