package com.torneno.recordtypedesigner;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordTypeConstants;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordTypeDefinitionService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

/** Builds designer record type DTO values from maps, stores them, and evaluates with DTOs bound as ri! names. */
public final class RecordTypeDtos {
  public static final String TEXT = Type.STRING.getQNameAsString();
  public static final String INTEGER = Type.INTEGER.getQNameAsString();

  private RecordTypeDtos() {
  }

  public static String uuid() {
    return UUID.randomUUID().toString();
  }

  /** A field map with a fresh uuid; more CDT fields may be put into it. */
  public static Map<String, Object> field(String name, String type, boolean isRecordId) {
    return new LinkedHashMap<>(Map.of("uuid", uuid(), "fieldName", name, "type", type, "sourceFieldName", name,
        "sourceFieldType", type, "isRecordId", isRecordId, "isUnique", isRecordId));
  }

  public static Map<String, Object> relationship(String name, String type, Map<String, Object> sourceField, Map<String, Object> target,
      Map<String, Object> targetField) {
    return new LinkedHashMap<>(Map.of("uuid", uuid(), "name", name, "relationshipType", type, "sourceRecordTypeFieldUuid",
        sourceField.get("uuid"), "targetRecordTypeUuid", target.get("uuid"), "targetRecordTypeFieldUuid", targetField.get("uuid")));
  }

  /** A synced record type map with a fresh uuid, over a table source with these fields. */
  public static Map<String, Object> recordType(String name, List<Map<String, Object>> fields) {
    return new LinkedHashMap<>(Map.of("uuid", uuid(), "name", name, "isReplicaEnabled", true, "sourceCfg", sourceCfg(fields)));
  }

  public static Map<String, Object> sourceCfg(List<Map<String, Object>> fields) {
    return new LinkedHashMap<>(Map.of("uuid", uuid(), "sourceType", "RDBMS_TABLE", "sourceUuid", "table", "sourceFields", fields));
  }

  public static Value<?> dto(Map<String, Object> recordType) {
    return cdt(DesignerDtoRecordTypeConstants.QNAME, recordType);
  }

  public static Value<?> sourceCfgDto(Map<String, Object> sourceCfg) {
    return cdt(DesignerDtoRecordSourceCfgConstants.QNAME, sourceCfg);
  }

  @SuppressWarnings("unchecked")
  private static Value<?> cdt(QName qname, Object map) {
    Type<Object> type = Type.getType(qname);
    return type.valueOf(type.castStorage(map));
  }

  /** Stores the record type as a new version through the store's save. */
  public static RecordTypeDefinition store(Map<String, Object> recordType) {
    RecordTypeDefinition definition = HostContext.bean(RecordTypeFactory.class).getRecordType(dto(recordType)).getDefinition();
    return HostContext.bean(RecordTypeDefinitionService.class).save(definition);
  }

  /** Evaluates the text with each value bound as ri!name. */
  public static Value<?> eval(String expression, Map<String, Value<?>> ri) throws Exception {
    HostContext.get();
    AppianBindings bindings = new AppianBindings();
    ri.forEach((name, value) -> bindings.set(new Id(Domain.RI, name), value));
    return ExpressionEvaluator.evalWithContext(expression, AppianScriptContextBuilder.init().bindings(bindings).build());
  }
}
