// Stand-in for the platform: finds the stored record types whose record-level security rules use given record fields.
package com.torneno.record.service;

import com.torneno.common.securityconfig.RecordSecurityToCdtConverter;
import com.torneno.core.data.LiteralObjectReferencePropertyEncoder.DecodedObjectProperty;
import com.torneno.core.expr.portable.reference.LiteralObjectReferenceType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.recordlevelsecurity.Dependency;
import com.torneno.record.recordlevelsecurity.DependencyType;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.relatedrecords.RecordRelationshipCfg;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordLevelSecurityImpactAnalyzer {
  private static final Pattern BASE = Pattern.compile("recordType!\\{([^}]*)\\}.*");
  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final DependencyTypeExtractor dependencyTypeExtractor;
  private final RecordSecurityToCdtConverter recordSecurityToCdtConverter;

  public RecordLevelSecurityImpactAnalyzer(RecordTypeDefinitionService recordTypeDefinitionService,
      DependencyTypeExtractor dependencyTypeExtractor, RecordSecurityToCdtConverter recordSecurityToCdtConverter) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.dependencyTypeExtractor = dependencyTypeExtractor;
    this.recordSecurityToCdtConverter = recordSecurityToCdtConverter;
  }

  // Rules may read the fields through relationships from their own record type.
  public Set<String> getImpactedRecordTypeUuids(Set<String> recordFieldUuids, String recordTypeUuid) {
    Map<String, RecordTypeDefinition> byUuid = new HashMap<>();
    List<RecordTypeDefinition> definitions = recordTypeDefinitionService.getAll();
    definitions.forEach(definition -> byUuid.put(definition.getUuid(), definition));
    Set<String> impacted = new LinkedHashSet<>();
    for (RecordTypeDefinition definition : definitions) {
      String uuid = definition.getUuid();
      Collection<Dependency> fields = dependencyTypeExtractor.extractForTypes(recordSecurityToCdtConverter.convertSecurityConfigsToSecurityRules(
          definition.getRecordLevelSecurityCfgsReadOnly(), uuid), uuid, DependencyType.RECORD_FIELD).getOrDefault(DependencyType.RECORD_FIELD, List.of());
      if (fields.stream().anyMatch(field -> readsField(field.getUuid(), recordFieldUuids, recordTypeUuid, byUuid))) {
        impacted.add(uuid);
      }
    }
    return impacted;
  }

  private static boolean readsField(String storedField, Set<String> recordFieldUuids, String recordTypeUuid,
      Map<String, RecordTypeDefinition> byUuid) {
    DecodedObjectProperty decoded = LiteralObjectReferenceType.RECORD_FIELD.getDecodedObjectPropertyFromStoredForm(storedField);
    Matcher base = BASE.matcher(storedField);
    return recordFieldUuids.contains(decoded.getObjectPropertyUuid()) && base.matches()
        && recordTypeUuid.equals(targetOf(base.group(1), decoded.getRelationshipPath(), byUuid));
  }

  private static String targetOf(String baseUuid, List<String> relationshipPath, Map<String, RecordTypeDefinition> byUuid) {
    String current = baseUuid;
    for (String relationshipUuid : relationshipPath) {
      RecordTypeDefinition definition = byUuid.get(current);
      if (definition == null) {
        return null;
      }
      current = definition.getRecordRelationshipCfgs().stream().filter(r -> relationshipUuid.equals(r.getUuid()))
          .map(RecordRelationshipCfg::getTargetRecordTypeUuid).findFirst().orElse(null);
    }
    return current;
  }
}
