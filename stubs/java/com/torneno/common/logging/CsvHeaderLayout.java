// Stand-in for the platform: a log4j layout that writes a CSV header line of column names.
package com.torneno.common.logging;

import java.util.List;

import org.apache.log4j.Layout;

public abstract class CsvHeaderLayout extends Layout {
  private final List<String> columnNames;

  public enum TimestampFormat {
    NUMERIC_TIMESTAMP
  }

  /** The only format is numeric, so it is not kept. */
  protected CsvHeaderLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    this.columnNames = List.copyOf(columnNames);
  }

  @Override
  public String getHeader() {
    return csvLine(columnNames);
  }

  /** Quoted when they hold a comma, quote or line break; null is empty. */
  protected static String csvLine(List<?> items) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.size(); i++) {
      if (i > 0) {
        sb.append(',');
      }
      String text = items.get(i) == null ? "" : String.valueOf(items.get(i));
      if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
        text = '"' + text.replace("\"", "\"\"") + '"';
      }
      sb.append(text);
    }
    return sb.append(LINE_SEP).toString();
  }

  @Override
  public boolean ignoresThrowable() {
    return true;
  }

  @Override
  public void activateOptions() {
  }
}
