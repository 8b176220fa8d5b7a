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

  /** A mutable set of the uuids of record types with a rule that reads one of the fields of recordTypeUuid, also through relationships. */
  public Set<String> getImpactedRecordTypeUuids(Set<String> recordFieldUuids, String recordTypeUuid) {
    Map<String, RecordTypeDefinition> byUuid = new HashMap<>();
    List<RecordTypeDefinition> definitions = recordTypeDefinitionService.getAll();
    definitions.forEach(definition -> byUuid.put(definition.getUuid(), definition));
    Set<String> impacted = new LinkedHashSet<>();
    for (RecordTypeDefinition definition : definitions) {
      for (Dependency field : dependencyTypeExtractor.extractForTypes(recordSecurityToCdtConverter.convertSecurityConfigsToSecurityRules(
          definition.getRecordLevelSecurityCfgsReadOnly(), definition.getUuid()), definition.getUuid(), DependencyType.RECORD_FIELD)
          .getOrDefault(DependencyType.RECORD_FIELD, List.of())) {
        DecodedObjectProperty decoded = LiteralObjectReferenceType.RECORD_FIELD.getDecodedObjectPropertyFromStoredForm(field.getUuid());
        Matcher base = BASE.matcher(field.getUuid());
        if (recordFieldUuids.contains(decoded.getObjectPropertyUuid()) && base.matches()
            && recordTypeUuid.equals(targetOf(base.group(1), decoded.getRelationshipPath(), byUuid))) {
          impacted.add(definition.getUuid());
        }
      }
    }
    return impacted;
  }

  /** The record type reached from the base by following the relationships; null when one cannot be followed. */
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
