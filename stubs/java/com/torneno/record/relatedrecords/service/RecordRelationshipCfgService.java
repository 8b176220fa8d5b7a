// Stand-in for the platform: looks up the relationships of all stored record types (each with its owner's id as source id).
package com.torneno.record.relatedrecords.service;

import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RecordRelationshipCfg;
import com.torneno.record.service.RecordTypeDefinitionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class RecordRelationshipCfgService {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public RecordRelationshipCfgService(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  public List<ReadOnlyRecordRelationship> getRelationshipsWithTargetRecordType(String targetRecordTypeUuid) {
    return find(r -> targetRecordTypeUuid != null && targetRecordTypeUuid.equals(r.getTargetRecordTypeUuid()));
  }

  // Like getRelationshipsWithTargetRecordType, this includes relationships whose source the user cannot read.
  public List<ReadOnlyRecordRelationship> getAllRelationshipsWithTargetRecordType(String targetRecordTypeUuid) {
    return getRelationshipsWithTargetRecordType(targetRecordTypeUuid);
  }

  public List<ReadOnlyRecordRelationship> getByUuids(Set<String> relationshipUuids) {
    return find(r -> relationshipUuids.contains(r.getUuid()));
  }

  private List<ReadOnlyRecordRelationship> find(Predicate<ReadOnlyRecordRelationship> filter) {
    List<ReadOnlyRecordRelationship> found = new ArrayList<>();
    for (RecordTypeDefinition definition : recordTypeDefinitionService.getAll()) {
      for (ReadOnlyRecordRelationship relationship : definition.getRecordRelationshipCfgsReadOnly()) {
        if (filter.test(relationship)) {
          found.add(new RecordRelationshipCfg(relationship) {
            @Override
            public Long getSourceRecordTypeId() {
              return definition.getId();
            }
          });
        }
      }
    }
    return found;
  }
}
