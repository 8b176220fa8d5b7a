// Stand-in for the platform: builds record types from definitions, designer DTOs and DTO values.
package com.torneno.record.domain;

import com.torneno.core.Constants;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.fields.DefaultRecordTypeFieldSupplier;
import com.torneno.record.relatedrecords.RecordRelationshipCfg;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordRelationshipCfg;
import com.torneno.type.cdt.DesignerDtoRecordSourceCfg;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.recordlevelsecurity.RecordLevelSecurityCfg;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Objects;

public class RecordTypeFactory {
  private final TypeService typeService;

  public RecordTypeFactory(TypeService typeService) {
    this.typeService = typeService;
  }

  public RecordType getRecordType(Value value) {
    return getRecordType(new DesignerDtoRecordType(ServerAPI.valueToTypedValue(value), typeService));
  }

  public RecordType getRecordType(DesignerDtoRecordType recordTypeDto) {
    Record record = recordTypeDto.toValue().getValue();
    RecordTypeDefinition definition = new RecordTypeDefinition();
    Integer id = (Integer) record.get("id");
    definition.setId(id == null ? null : id.longValue());
    definition.setUuid((String) record.get("uuid"));
    definition.setName((String) record.get("name"));
    definition.setUrlStub((String) record.get("urlStub"));
    definition.setListViewTemplateExpr((String) record.get("listViewTemplateExpr"));
    Integer enabledFeatures = (Integer) record.get("enabledFeatures");
    definition.setEnabledFeatures(enabledFeatures == null ? 0 : enabledFeatures);
    definition.setIsReplicaEnabled(Constants.BOOLEAN_TRUE.equals(record.get("isReplicaEnabled")));
    Value<?> sourceCfg = record.getValue("sourceCfg");
    if (sourceCfg != null && !sourceCfg.isNull()) {
      definition.setSourceConfiguration(new RecordSourceCfg(new DesignerDtoRecordSourceCfg(ServerAPI.valueToTypedValue(sourceCfg), typeService)));
    }
    Record[] relationships = (Record[]) record.get("recordRelationshipCfgs");
    if (relationships != null) {
      Type relationshipType = Type.getType(DesignerDtoRecordRelationshipCfgConstants.QNAME);
      for (Record relationship : relationships) {
        if (relationship != null) {
          DesignerDtoRecordRelationshipCfg relationshipDto = new DesignerDtoRecordRelationshipCfg(
              ServerAPI.valueToTypedValue(relationshipType.valueOf(relationship)), typeService);
          definition.getRecordRelationshipCfgs().add(
              new RecordRelationshipCfg(new com.torneno.record.entities.RecordRelationshipCfg(relationshipDto)));
        }
      }
    }
    Record[] securityCfgs = (Record[]) record.get("recordLevelSecurityCfgs");
    if (securityCfgs != null) {
      definition.setRecordLevelSecurityCfgs(Arrays.stream(securityCfgs).filter(Objects::nonNull)
          .map(cfg -> new RecordLevelSecurityCfg((String) cfg.get("uuid"), (String) cfg.get("expression"),
              Constants.BOOLEAN_TRUE.equals(cfg.get("isActive"))))
          .collect(ImmutableList.toImmutableList()));
    }
    return getRecordType(definition);
  }

  public RecordType getRecordType(RecordTypeDefinition definition) {
    return new RecordType(definition, new DefaultRecordTypeFieldSupplier(definition));
  }

  public AbstractRecordType getRecordTypeReadOnly(RecordTypeDefinition definition) {
    return getRecordType(definition);
  }
}
