/*
 * Defines the CSV shape of record type version metrics. The Column enum pairs each header label
 * with a getter on RecordTypeVersionsMetricsStats. Layout builds the header as Timestamp followed
 * by the enum labels. getStatsAsList reads a stats object into values in that same enum order.
 * Because both loops walk Column.values(), adding or reordering a constant changes the header and
 * the data rows together.
 */
package com.torneno.recordtypedesigner.monitoring;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.torneno.record.service.RecordTypeVersionsMetricsStats;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Encapsulates the information to be logged for the RecordTypeVersionsMetricsLogScheduler, including the CSV layout 
 * and number retrieval function for each row.
 */
public final class RecordTypeVersionsMetrics {

  /**
   * The class holds only static members and a nested type, so it is never instantiated.
   */
  private RecordTypeVersionsMetrics() {}

  /**
   * Declaration order is the column order in both the header and the logged values.
   */
  private enum Column {
    TOTAL_NUM_RECORD_TYPES("Total Number of Record Types", RecordTypeVersionsMetricsStats::getTotalNumRecordTypes),
    MAX_NUMBER_OF_VERSIONS("Maximum Number of Record Type Versions", RecordTypeVersionsMetricsStats::getMaxNumberOfVersions),
    MIN_NUMBER_OF_VERSIONS("Minimum Number of Record Type Versions", RecordTypeVersionsMetricsStats::getMinNumberOfVersions),
    AVERAGE_NUMBER_OF_VERSIONS("Average Number of Record Type Versions", RecordTypeVersionsMetricsStats::getAverageNumberOfVersions);

    private final String label;
    private transient Function<RecordTypeVersionsMetricsStats, Object> dataRetriever;

    Column(String label, Function<RecordTypeVersionsMetricsStats, Object> dataRetriever) {
      this.label = label;
      this.dataRetriever = dataRetriever;
    }

    public String getColumnName() {
      return label;
    }

    /**
     * Applies the stored getter to one stats object, boxing its result as an Object.
     */
    Object getDataForColumn(RecordTypeVersionsMetricsStats info) {
      return dataRetriever.apply(info);
    }

  }

  public static class Layout extends CsvLayout {
    public Layout() {
      // Timestamps are written in numeric form rather than as formatted dates.
      super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
    }

    private static List<String> generateColumnNames() {
      List<String> columns = Lists.newArrayList();
      // Timestamp comes before the four enum labels, giving five header columns. getStatsAsList
      // supplies no timestamp value.
      columns.add("Timestamp");
      for (Column column: Column.values()) {
        columns.add(column.getColumnName());
      }
      return columns;
    }
  }

  /**
   * Package-private and used by the scheduler. For example, stats with 10 record types, max 5, min
   * 1 and average 2.3 versions become [10, 5, 1, 2.3].
   */
  static List<Object> getStatsAsList(RecordTypeVersionsMetricsStats data) {
    List<Object> dataList = new ArrayList<>();

    for (Column column: Column.values()) {
      dataList.add(column.getDataForColumn(data));
    }
    return dataList;
  }
}
