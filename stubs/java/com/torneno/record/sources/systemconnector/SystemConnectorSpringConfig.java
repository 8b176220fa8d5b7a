// Stand-in for the platform: declares the source system connectors, data readers and source URN codecs.
package com.torneno.record.sources.systemconnector;

import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.record.sources.schema.SourceField;
import com.torneno.record.sources.schema.SourceTable;
import com.torneno.record.sources.urn.SourceTableUrnGenerator;
import com.torneno.record.sources.urn.SourceTableUrnParser;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SystemConnectorSpringConfig {
  @Bean
  public SourceSystemConnectorFactory<SourceTable, SourceField> sourceSystemConnectorFactory(DataConfiguration dataConfiguration) {
    return new SourceSystemConnectorFactory<>(dataConfiguration);
  }

  @Bean
  public SourceDataReaderFactory sourceDataReaderFactory(DataConfiguration dataConfiguration, SourceTableUrnParser sourceTableUrnParser) {
    return new SourceDataReaderFactory(dataConfiguration, sourceTableUrnParser);
  }

  @Bean
  public SourceTableUrnGenerator sourceTableUrnGenerator() {
    return new SourceTableUrnGenerator();
  }

  @Bean
  public SourceTableUrnParser sourceTableUrnParser() {
    return new SourceTableUrnParser();
  }
}
