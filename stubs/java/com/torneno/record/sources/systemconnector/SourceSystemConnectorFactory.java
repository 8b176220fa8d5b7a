// Stand-in for the platform: gives the connector for a source system of a record source type.
package com.torneno.record.sources.systemconnector;

import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.schema.SourceField;
import com.torneno.record.sources.schema.SourceTable;

public class SourceSystemConnectorFactory<T extends SourceTable, F extends SourceField> {
  private final DataConfiguration dataConfiguration;

  public SourceSystemConnectorFactory(DataConfiguration dataConfiguration) {
    this.dataConfiguration = dataConfiguration;
  }

  public SourceSystemConnector<T, F> get(RecordSourceType sourceType, String sourceSystemKey) {
    throw new UnsupportedOperationException("SourceSystemConnectorFactory.get: not in the stand-in yet");
  }
}
