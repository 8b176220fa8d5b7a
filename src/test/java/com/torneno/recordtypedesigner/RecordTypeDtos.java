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
import java.util.Set;
import java.util.UUID;

import javax.xml.namespace.QName;

/** Builds designer record type DTO values from maps, stores them, and evaluates with values bound as ri! names. */
public final class RecordTypeDtos {
  public static final String TEXT = Type.STRING.getQNameAsString();
  public static final String INTEGER = Type.INTEGER.getQNameAsString();
  public static final String DECIMAL = Type.DOUBLE.getQNameAsString();
  public static final String BOOLEAN = Type.BOOLEAN.getQNameAsString();
  public static final String USER = Type.USERNAME.getQNameAsString();

  private RecordTypeDtos() {
  }

  public static String uuid() {
    return UUID.randomUUID().toString();
  }

  /** The prefix with a fresh suffix, e.g. for a record type or constant name no other test uses. */
  public static String freshName(String prefix) {
    return prefix + uuid().replace("-", "");
  }

  private static Map<String, Object> map(Object... pairs) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      map.put((String) pairs[i], pairs[i + 1]);
    }
    return map;
  }

  /** A field map with a fresh uuid, read from the source field of the same name; more CDT fields may be put into it. */
  public static Map<String, Object> field(String name, String type, boolean isRecordId) {
    return field(name, type, name, isRecordId);
  }

  /** A field map with a fresh uuid, unique when it is the record id, read from the source field unless that is null. */
  public static Map<String, Object> field(String name, String type, String sourceFieldName, boolean isRecordId) {
    Map<String, Object> field = map("uuid", uuid(), "fieldName", name, "type", type, "isRecordId", isRecordId, "isUnique", isRecordId);
    if (sourceFieldName != null) {
      field.put("sourceFieldName", sourceFieldName);
      field.put("sourceFieldType", type);
    }
    return field;
  }

  /** A field of the record type, not read from a source field, whose uuid is the record type's uuid + "." + name. */
  public static Map<String, Object> typeField(String recordTypeUuid, String name, String type, boolean isRecordId) {
    Map<String, Object> field = field(name, type, null, isRecordId);
    field.put("uuid", recordTypeUuid + "." + name);
    return field;
  }

  public static Map<String, Object> customField(String name, String type, String expression) {
    return map("uuid", uuid(), "fieldName", name, "type", type, "isCustomField", true, "customFieldExpr", expression);
  }

  public static Map<String, Object> relationship(String name, String type, Map<String, Object> sourceField, Map<String, Object> target,
      Map<String, Object> targetField) {
    return relationship(uuid(), name, type, (String) sourceField.get("uuid"), (String) target.get("uuid"),
        (String) targetField.get("uuid"));
  }

  public static Map<String, Object> relationship(String uuid, String name, String type, String sourceFieldUuid, String targetUuid,
      String targetFieldUuid) {
    return map("uuid", uuid, "name", name, "relationshipType", type, "sourceRecordTypeFieldUuid", sourceFieldUuid,
        "targetRecordTypeUuid", targetUuid, "targetRecordTypeFieldUuid", targetFieldUuid);
  }

  /** A synced record type map with a fresh uuid, over a table source with these fields. */
  public static Map<String, Object> recordType(String name, List<Map<String, Object>> fields) {
    return recordType(uuid(), name, sourceCfg(fields));
  }

  public static Map<String, Object> recordType(String uuid, String name, Map<String, Object> sourceCfg) {
    return map("uuid", uuid, "name", name, "isReplicaEnabled", true, "sourceCfg", sourceCfg);
  }

  public static Map<String, Object> sourceCfg(List<Map<String, Object>> fields) {
    return sourceCfg("RDBMS_TABLE", "table", fields);
  }

  /** A source configuration map with a fresh uuid; more CDT fields (e.g. sourceFilterExpr, customFields) may be put into it. */
  public static Map<String, Object> sourceCfg(String sourceType, String sourceUuid, List<Map<String, Object>> fields) {
    return map("uuid", uuid(), "sourceType", sourceType, "sourceUuid", sourceUuid, "sourceFields", fields);
  }

  public static Value<?> dto(Map<String, Object> recordType) {
    return cdt(DesignerDtoRecordTypeConstants.QNAME, recordType);
  }

  public static Value<?> sourceCfgDto(Map<String, Object> sourceCfg) {
    return cdt(DesignerDtoRecordSourceCfgConstants.QNAME, sourceCfg);
  }

  /** A value of the CDT type from a map, or of its list type from a list of maps. */
  @SuppressWarnings("unchecked")
  public static Value<?> cdt(QName qname, Object storage) {
    Type<Object> type = Type.getType(qname);
    if (storage instanceof List) {
      type = type.listOf();
    }
    return type.valueOf(type.castStorage(storage));
  }

  /** Stores the record type as a new version through the store's save. */
  public static RecordTypeDefinition store(Map<String, Object> recordType) {
    return store(recordType, Map.of());
  }

  /** Stores the record type with these roles (e.g. "viewers" to user names) as a new version through the store's save. */
  public static RecordTypeDefinition store(Map<String, Object> recordType, Map<String, Set<String>> roles) {
    RecordTypeDefinition definition = HostContext.bean(RecordTypeFactory.class).getRecordType(dto(recordType)).getDefinition();
    definition.getRoleMap().putAll(roles);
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
