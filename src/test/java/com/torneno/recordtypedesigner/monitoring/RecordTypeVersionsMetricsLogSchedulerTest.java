/*
 * Checks that RecordTypeVersionsMetricsLogScheduler writes CSV rows of record type version
 * statistics to its log file under a header. The test saves one definition three times and finds
 * the file through the log4j appender that uses RecordTypeVersionsMetrics.Layout. It then runs a
 * second scheduler with a 100 ms period until the file grows, and stops that scheduler even if the
 * wait fails.
 */
package com.torneno.recordtypedesigner.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.service.HistoricalRecordTypeDefinitionService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.recordtypedesigner.HostContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class RecordTypeVersionsMetricsLogSchedulerTest {

  /**
   * Returns the file of the first FileAppender with the metrics layout across all current loggers,
   * or null when no such appender is configured.
   */
  private static Path metricsFile() {
    for (Object logger : Collections.list(LogManager.getCurrentLoggers())) {
      for (Object appender : Collections.list(((Logger) logger).getAllAppenders())) {
        if (appender instanceof FileAppender && ((Appender) appender).getLayout() instanceof RecordTypeVersionsMetrics.Layout) {
          return Path.of(((FileAppender) appender).getFile());
        }
      }
    }
    return null;
  }

  @Test
  void eachPeriodWritesACsvRowOfTheVersionStatisticsUnderTheHeader() throws Exception {
    // The scheduler bean must already be running before this test starts its own.
    assertTrue(HostContext.bean(RecordTypeVersionsMetricsLogScheduler.class).isRunning());
    RecordTypeDefinitionService store = HostContext.bean(RecordTypeDefinitionService.class);
    RecordTypeDefinition definition = new RecordTypeDefinition();
    definition.setUuid(UUID.randomUUID().toString());
    // Three versions of one uuid, so the largest version count must be at least 3.
    for (int i = 0; i < 3; i++) {
      store.save(definition);
    }
    Path file = metricsFile();
    assertNotNull(file);
    // Size before the run; a file not yet written counts as 0, so any row written makes it grow.
    long before = Files.exists(file) ? Files.size(file) : 0;
    MonitoringConfiguration everyTenthOfASecond = new MonitoringConfiguration() {
      @Override
      public long getRecordTypeVersionsMetricsPeriodMs() {
        return 100;
      }
    };
    RecordTypeVersionsMetricsLogScheduler scheduler = new RecordTypeVersionsMetricsLogScheduler(everyTenthOfASecond,
        HostContext.bean(HistoricalRecordTypeDefinitionService.class));
    scheduler.start();
    try {
      long deadline = System.currentTimeMillis() + 5000;
      // Polls every 50 ms, for up to 5 s, until the new scheduler adds to the file.
      while (Files.size(file) == before && System.currentTimeMillis() < deadline) {
        Thread.sleep(50);
      }
    } finally {
      scheduler.stop();
    }
    String header = "Timestamp,Total Number of Record Types,Maximum Number of Record Type Versions,"
        + "Minimum Number of Record Type Versions,Average Number of Record Type Versions";
    List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
    assertEquals(header, lines.get(0));
    // Drops any repeated headers so that the last line is a data row.
    lines.removeIf(header::equals);
    String[] row = lines.get(lines.size() - 1).split(",");
    // The columns are timestamp in milliseconds, record type count, maximum, minimum and average.
    // The timestamp must lie within a minute of now, the counts are checked only as lower bounds
    // and the average is not checked.
    assertEquals(5, row.length);
    assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(row[0])) < 60000);
    assertTrue(Integer.parseInt(row[1]) >= 1);
    assertTrue(Integer.parseInt(row[2]) >= 3);
    assertTrue(Integer.parseInt(row[3]) >= 1);
  }
}
