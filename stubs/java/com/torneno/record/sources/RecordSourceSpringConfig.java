// Stand-in for the platform: declares the record source type mapper, filter context, display names and icons.
package com.torneno.record.sources;

import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.urn.SourceTableUrnParser;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordSourceSpringConfig {
  @Bean
  public RecordFieldTypeMapper recordFieldTypeMapper() {
    return new RecordFieldTypeMapper();
  }

  @Bean
  public ProvidesRecordSourceFilterEvalContext providesRecordSourceFilterEvalContext() {
    return new ProvidesRecordSourceFilterEvalContext();
  }

  @Bean
  public SourceDisplayNameSupplierFactory sourceDisplayNameSupplierFactory(SourceTableUrnParser sourceTableUrnParser) {
    return new SourceDisplayNameSupplierFactory(sourceTableUrnParser);
  }

  @Bean
  public RecordSourceIconProviderProvider recordSourceIconProviderProvider() {
    return new RecordSourceIconProviderProvider();
  }

  @Bean
  public RecordSourceNameProvider recordSourceNameProvider(SourceTableUrnParser sourceTableUrnParser) {
    return new RecordSourceNameProvider(sourceTableUrnParser);
  }
}
