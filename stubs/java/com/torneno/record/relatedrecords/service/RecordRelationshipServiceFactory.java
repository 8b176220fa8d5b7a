// Stand-in for the platform: gives out the relationship path service (a second factory bean of the same service).
package com.torneno.record.relatedrecords.service;

import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.resolve.RecordTypeResolver;
import com.torneno.record.service.RecordTypeDefinitionService;

public class RecordRelationshipServiceFactory {
  private final RecordRelationshipService recordRelationshipService;

  public RecordRelationshipServiceFactory(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    this.recordRelationshipService = new RecordRelationshipService(new RecordTypeResolver(recordTypeDefinitionService, recordTypeFactory));
  }

  public RecordRelationshipService get() {
    return recordRelationshipService;
  }
}
