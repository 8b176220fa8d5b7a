// Stand-in for the platform: turns stored relationships into the designer's relationship DTOs.
package com.torneno.record.relatedrecords.convert;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordRelationshipCfg;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RecordRelationshipCfgToDtoConverter {
  private final TypeService typeService;

  public RecordRelationshipCfgToDtoConverter(TypeService typeService) {
    this.typeService = typeService;
  }

  // The record type names of the DTOs are left unset.
  public List<DesignerDtoRecordRelationshipCfg> convert(List<ReadOnlyRecordRelationship> relationships) {
    Type<Record> dtoType = Type.getType(DesignerDtoRecordRelationshipCfgConstants.QNAME);
    return relationships.stream().map(relationship -> {
      Map<String, Object> fields = new LinkedHashMap<>();
      fields.put("uuid", relationship.getUuid());
      fields.put("name", relationship.getRelationshipName());
      fields.put("relationshipType", relationship.getRelationshipType() == null ? null : relationship.getRelationshipType().getText());
      fields.put("sourceRecordTypeId", relationship.getSourceRecordTypeId());
      fields.put("sourceRecordTypeFieldUuid", relationship.getSourceRecordTypeFieldUuid());
      fields.put("targetRecordTypeUuid", relationship.getTargetRecordTypeUuid());
      fields.put("targetRecordTypeFieldUuid", relationship.getTargetRecordTypeFieldUuid());
      return new DesignerDtoRecordRelationshipCfg(ServerAPI.valueToTypedValue(dtoType.valueOf(dtoType.castStorage(fields))), typeService);
    }).collect(Collectors.toList());
  }
}
