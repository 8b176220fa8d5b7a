// Stand-in for the platform: works out facts about a record type from its source and the database schema behind it.
package com.torneno.objecttemplates.templaterecipehelper.datatype;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.objecttemplates.core.DesignObjectMetadataHelperException;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;

public class DatabaseSchemaAnalyzer {
  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public DatabaseSchemaAnalyzer(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  public String resolveRelationshipTargetFieldUuid(String recordTypeUuid) throws DesignObjectMetadataHelperException {
    throw new UnsupportedOperationException("DatabaseSchemaAnalyzer.resolveRelationshipTargetFieldUuid: not in the stand-in yet");
  }

  public boolean isTransformationRecordType(String recordTypeUuid) throws DesignObjectMetadataHelperException {
    ReadOnlyRecordSource source;
    try {
      source = recordTypeDefinitionService.getByUuid(recordTypeUuid).getSourceConfiguration();
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      throw new DesignObjectMetadataHelperException("Cannot read record type " + recordTypeUuid, e);
    }
    return source != null && source.getSourceType() == RecordSourceType.EXPRESSION
        && source.getSourceSubType() == RecordSourceSubType.TRANSFORMATION;
  }
}
