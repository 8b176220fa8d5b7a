// Stand-in for the platform: gives out the relationship path service, resolving record types from the store.
package com.torneno.record.relatedrecords.service;

import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.resolve.RecordTypeResolver;
import com.torneno.record.service.RecordTypeDefinitionService;

public class RelationshipServiceFactory {
  private final RecordRelationshipService recordRelationshipService;

  public RelationshipServiceFactory(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    this.recordRelationshipService = new RecordRelationshipService(new RecordTypeResolver(recordTypeDefinitionService, recordTypeFactory));
  }

  public RecordRelationshipService get() {
    return recordRelationshipService;
  }
}
