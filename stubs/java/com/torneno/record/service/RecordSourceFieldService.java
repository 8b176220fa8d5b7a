// Stand-in for the platform: looks record fields up by uuid across the stored record types.
package com.torneno.record.service;

import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecordSourceFieldService {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public RecordSourceFieldService(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  public List<ReadOnlyRecordSourceField> getByUuids(Set<String> fieldUuids) {
    List<ReadOnlyRecordSourceField> fields = new ArrayList<>();
    for (RecordTypeDefinition definition : recordTypeDefinitionService.getAll()) {
      for (ReadOnlyRecordSourceField field : definition.getRecordFieldsReadOnly()) {
        if (fieldUuids.contains(field.getUuid())) {
          fields.add(field);
        }
      }
    }
    return fields;
  }
}
