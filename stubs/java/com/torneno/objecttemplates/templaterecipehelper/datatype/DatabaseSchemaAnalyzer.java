// Stand-in for the platform: works out facts about a record type from its source and the database schema behind it.
package com.torneno.objecttemplates.templaterecipehelper.datatype;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.objecttemplates.core.DesignObjectMetadataHelperException;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;

public class DatabaseSchemaAnalyzer {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public DatabaseSchemaAnalyzer(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  // Relationships to a record type join on its record id field.
  public String resolveRelationshipTargetFieldUuid(String recordTypeUuid) throws DesignObjectMetadataHelperException {
    ReadOnlyRecordSourceField recordIdField = read(recordTypeUuid).getRecordIdSourceField();
    if (recordIdField == null) {
      throw new DesignObjectMetadataHelperException("Record type " + recordTypeUuid + " has no record id field", null);
    }
    return recordIdField.getUuid();
  }

  public boolean isTransformationRecordType(String recordTypeUuid) throws DesignObjectMetadataHelperException {
    ReadOnlyRecordSource source = read(recordTypeUuid).getSourceConfiguration();
    return source != null && source.getSourceType() == RecordSourceType.EXPRESSION
        && source.getSourceSubType() == RecordSourceSubType.TRANSFORMATION;
  }

  private RecordTypeDefinition read(String recordTypeUuid) throws DesignObjectMetadataHelperException {
    try {
      return recordTypeDefinitionService.getByUuid(recordTypeUuid);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      throw new DesignObjectMetadataHelperException("Cannot read record type " + recordTypeUuid, e);
    }
  }
}
