// Stand-in for the platform: a log4j layout writing each event as a CSV row: its timestamp, then the message's items.
package com.torneno.common.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

public class CsvLayout extends CsvHeaderLayout {
  public CsvLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    super(columnNames, timestampFormat);
  }

  /** A collection message gives one column per item. */
  @Override
  public String format(LoggingEvent event) {
    List<Object> row = new ArrayList<>();
    row.add(event.getTimeStamp());
    Object message = event.getMessage();
    if (message instanceof Collection) {
      row.addAll((Collection<?>) message);
    } else {
      row.add(message);
    }
    return csvLine(row);
  }
}
