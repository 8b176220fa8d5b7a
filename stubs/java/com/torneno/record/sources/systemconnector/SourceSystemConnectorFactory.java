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

  // Data sources and connected systems are JDBC databases named in the DataConfiguration.
  @SuppressWarnings("unchecked")
  public SourceSystemConnector<T, F> get(RecordSourceType sourceType, String sourceSystemKey) {
    if (sourceType == RecordSourceType.EXPRESSION) {
      throw new IllegalArgumentException("The stand-in has no connector for expression-backed sources");
    }
    return (SourceSystemConnector<T, F>) new JdbcSourceSystemConnector(dataConfiguration, sourceType, sourceSystemKey);
  }
}
