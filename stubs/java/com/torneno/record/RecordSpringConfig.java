// Stand-in for the platform: declares the record type factory, resolvers, validators, relationship services and sync settings.
package com.torneno.record;

import com.google.common.base.Supplier;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.record.domain.RecordTypeValidator;
import com.torneno.record.relatedrecords.convert.RecordRelationshipCfgToDtoConverter;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.relatedrecords.service.RecordRelationshipServiceFactory;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordSourceFieldService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.record.sources.schema.SyncConfig;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.TypeSpringConfig;

import java.util.UUID;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({RecordCommonSpringConfig.class, TypeSpringConfig.class})
public class RecordSpringConfig {
  @Bean
  public RecordTypeFactory recordTypeFactory(TypeService typeService) {
    return new RecordTypeFactory(typeService);
  }

  @Bean
  public RecordTypeResolverProvider recordTypeResolverProvider(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    return new RecordTypeResolverProvider(recordTypeDefinitionService, recordTypeFactory);
  }

  @Bean
  public RecordTypeValidator recordTypeValidator(RecordTypeDefinitionService recordTypeDefinitionService) {
    return new RecordTypeValidator(recordTypeDefinitionService);
  }

  @Bean
  public Supplier<String> recordTypeUniqueUrlSupplier() {
    return () -> UUID.randomUUID().toString().substring(0, 8);
  }

  @Bean
  public RelationshipServiceFactory relationshipServiceFactory(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    return new RelationshipServiceFactory(recordTypeDefinitionService, recordTypeFactory);
  }

  @Bean
  public RecordRelationshipServiceFactory recordRelationshipServiceFactory(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    return new RecordRelationshipServiceFactory(recordTypeDefinitionService, recordTypeFactory);
  }

  @Bean
  public RecordRelationshipCfgService recordRelationshipCfgService(RecordTypeDefinitionService recordTypeDefinitionService) {
    return new RecordRelationshipCfgService(recordTypeDefinitionService);
  }

  @Bean
  public RecordRelationshipCfgToDtoConverter recordRelationshipCfgToDtoConverter(TypeService typeService) {
    return new RecordRelationshipCfgToDtoConverter(typeService);
  }

  @Bean
  public RecordTypeFacade recordTypeFacade(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory, RelationshipServiceFactory relationshipServiceFactory) {
    return new RecordTypeFacade(recordTypeDefinitionService, recordTypeFactory, relationshipServiceFactory);
  }

  @Bean
  public RecordSourceFieldService recordSourceFieldService(RecordTypeDefinitionService recordTypeDefinitionService) {
    return new RecordSourceFieldService(recordTypeDefinitionService);
  }

  @Bean
  public SyncConfig syncConfig() {
    return new SyncConfig();
  }
}
