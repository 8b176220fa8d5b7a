// Stand-in for the platform: gives a reader of preview rows for a record source configuration.
package com.torneno.record.sources.systemconnector;

import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.record.data.query.PreviewSourceDataReader;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.urn.SourceTableUrnParser;

public class SourceDataReaderFactory {
  private final DataConfiguration dataConfiguration;
  private final SourceTableUrnParser sourceTableUrnParser;

  public SourceDataReaderFactory(DataConfiguration dataConfiguration, SourceTableUrnParser sourceTableUrnParser) {
    this.dataConfiguration = dataConfiguration;
    this.sourceTableUrnParser = sourceTableUrnParser;
  }

  public PreviewSourceDataReader getPreviewReader(ReadOnlyRecordSource recordSource, String recordTypeUuid) {
    throw new UnsupportedOperationException("SourceDataReaderFactory.getPreviewReader: not in the stand-in yet");
  }
}
