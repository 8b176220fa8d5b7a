// Stand-in for the platform: builds the record field picker tree (nested or grouped dropdown choices) from stored record types.
package com.torneno.record;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.RecordFieldCalculationType;
import com.torneno.core.expr.portable.cdt.RecordFieldSubtype;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.lor.records.RecordSearchResultOption;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityService;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityServiceFactory;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.search.GroupedDropdownChoiceFactory;
import com.torneno.record.search.NestedChoiceNodeFactory;
import com.torneno.record.search.RecordFieldSearchController;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.NestedChoice;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.GroupedDropdownChoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RecordFieldPickerChoicesGenerator {
  private static final int MAX_RELATIONSHIP_DEPTH = 5;
  private static final RecordSearchResultOption SIMILARITY_SCORE = RecordSearchResultOption.SIMILARITY_SCORE;
  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final FieldSecurityServiceFactory fieldSecurityServiceFactory;
  private final DataStewardAccessValidator dataStewardAccessValidator;

  public RecordFieldPickerChoicesGenerator(RecordTypeDefinitionService recordTypeDefinitionService,
      FieldSecurityServiceFactory fieldSecurityServiceFactory, DataStewardAccessValidator dataStewardAccessValidator) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.fieldSecurityServiceFactory = fieldSecurityServiceFactory;
    this.dataStewardAccessValidator = dataStewardAccessValidator;
  }

  // A field (children null) or a relationship; path holds the relationship uuids from the start record type; option names a search result option of the field.
  private record Node(String id, String name, String selectionLabel, List<String> path, Type<?> type, String option, List<Node> children) {
  }

  public List<NestedChoice> generateChoices(RecordFieldSearchController searchController, NestedChoiceNodeFactory nodeFactory) {
    return toNested(walk(searchController), searchController, nodeFactory);
  }

  @SuppressWarnings("unchecked")
  public List<GroupedDropdownChoice> generateChoices(RecordFieldSearchController searchController, GroupedDropdownChoiceFactory nodeFactory) {
    List<GroupedDropdownChoice> choices = toGrouped(walk(searchController), nodeFactory);
    nodeFactory.index(choices, (Map<String, List<List<Integer>>>) searchController.searchCache, searchController.queryInfoToPathMap);
    return choices;
  }

  private List<NestedChoice> toNested(List<Node> nodes, RecordFieldSearchController c, NestedChoiceNodeFactory factory) {
    List<NestedChoice> choices = new ArrayList<>();
    for (Node node : nodes) {
      choices.add(node.children() != null
          ? factory.relationshipChoice(node.id(), node.name(), toNested(node.children(), c, factory))
          : factory.fieldChoice(node.id(), node.path(), node.option(), node.type(), c.excludeTypeInfo ? node.name() : node.name() + " - " + node.type().getTypeName(),
              node.selectionLabel(), !c.selectedLabels.contains(node.selectionLabel())));
    }
    return choices;
  }

  private List<GroupedDropdownChoice> toGrouped(List<Node> nodes, GroupedDropdownChoiceFactory factory) {
    List<GroupedDropdownChoice> choices = new ArrayList<>();
    for (Node node : nodes) {
      choices.add(node.children() != null
          ? factory.groupChoice(node.name(), node.id(), toGrouped(node.children(), factory))
          : factory.dataChoice(node.name(), queryInfo(node.path(), node.id()) + (node.option() == null ? "" : "." + node.option())));
    }
    return choices;
  }

  private List<Node> walk(RecordFieldSearchController c) {
    RecordTypeDefinition recordType = resolve(c, c.recordTypeUuid);
    if (recordType == null) {
      throw notFound(c.recordTypeUuid);
    }
    List<String> path = new ArrayList<>();
    List<String> names = new ArrayList<>();
    List<String> visited = new ArrayList<>(List.of(recordType.getUuid()));
    boolean required = isEmpty(c.requiredRelationshipType);
    for (String relationshipUuid : c.relationshipPath) {
      ReadOnlyRecordRelationship relationship = recordType.getRecordRelationshipCfgsReadOnly().stream()
          .filter(r -> relationshipUuid.equals(r.getUuid())).findFirst()
          .orElseThrow(() -> new IllegalArgumentException("Record type [" + c.recordTypeUuid + "] has no relationship path " + c.relationshipPath));
      recordType = resolve(c, relationship.getTargetRecordTypeUuid());
      if (recordType == null) {
        throw notFound(relationship.getTargetRecordTypeUuid());
      }
      path.add(relationshipUuid);
      names.add(relationship.getRelationshipName());
      visited.add(recordType.getUuid());
      required |= isRequiredType(c, relationship);
    }
    int maxDepth = c.fullDepthTraversal || c.maxRelationshipDepth == null ? MAX_RELATIONSHIP_DEPTH
        : Math.min(c.maxRelationshipDepth, MAX_RELATIONSHIP_DEPTH);
    return level(c, recordType, path, isEmpty(c.selectionLabel) ? String.join(".", names) : c.selectionLabel, visited, required, maxDepth);
  }

  private List<Node> level(RecordFieldSearchController c, RecordTypeDefinition recordType, List<String> path, String prefix,
      List<String> visited, boolean required, int maxDepth) {
    List<Node> nodes = new ArrayList<>();
    boolean base = path.isEmpty();
    boolean similarityScoreAllowed = c.includeSemanticSearchResults
        && (c.allowedTypes.isEmpty() || c.allowedTypes.contains(SIMILARITY_SCORE.getType()));
    if (required) {
      FieldSecurityService fieldSecurity = fieldSecurityServiceFactory.getWithPrecedentQtcfValidation(false);
      for (ReadOnlyRecordSourceField field : recordType.getRecordFieldsReadOnly()) {
        if (c.omitSecuredFields && !fieldSecurity.isFieldVisibleForLoggedInUser(recordType, field)) {
          continue;
        }
        Type<?> type = Type.getType(field.getType());
        String name = c.shouldUseFriendlyName && !isEmpty(field.getDisplayName()) ? field.getDisplayName() : field.getFieldName();
        if (keepField(c, field, type, base)) {
          nodes.add(fieldNode(c, field.getUuid(), name, prefix, path, type, null));
        }
        if (similarityScoreAllowed && c.semanticSearchFieldUuids.contains(field.getUuid())) {
          nodes.add(fieldNode(c, field.getUuid(), name, prefix, path, SIMILARITY_SCORE.getType(), SIMILARITY_SCORE.getName()));
        }
      }
      for (AnalystCustomFieldDto field : base && !c.omitAllCustomFields ? c.analystCustomFields : List.<AnalystCustomFieldDto>of()) {
        Type<?> type = Type.getType(field.getType());
        if (type != null && (c.allowedTypes.isEmpty() || c.allowedTypes.contains(type))) {
          nodes.add(fieldNode(c, field.getUuid(), field.getName(), prefix, path, type, null));
        }
      }
    }
    if (path.size() >= maxDepth) {
      return nodes;
    }
    for (ReadOnlyRecordRelationship relationship : recordType.getRecordRelationshipCfgsReadOnly()) {
      RecordTypeDefinition target = isFollowed(c, relationship) ? resolve(c, relationship.getTargetRecordTypeUuid()) : null;
      if (target == null || c.filterCircularRelationships && visited.contains(target.getUuid())
          || !c.includeTransformationRecordTypes && isTransformation(target)
          || c.requireDataStewardAccess && !dataStewardAccessValidator.isCurrentUserDataStewardOfRecordType(target.getId())) {
        continue;
      }
      List<String> childPath = append(path, relationship.getUuid());
      String childPrefix = prefix.isEmpty() ? relationship.getRelationshipName() : prefix + "." + relationship.getRelationshipName();
      List<Node> children = level(c, target, childPath, childPrefix, append(visited, target.getUuid()),
          required || isRequiredType(c, relationship), maxDepth);
      if (!children.isEmpty()) {
        nodes.add(new Node(relationship.getUuid(), relationship.getRelationshipName(), childPrefix, path, null, null, children));
      }
    }
    return nodes;
  }

  // An option is appended to the (renamed) field label, e.g. name.similarityScore.
  private static Node fieldNode(RecordFieldSearchController c, String uuid, String name, String prefix, List<String> path, Type<?> type,
      String option) {
    String renamed = c.queryInfoToFieldRenameMap == null ? null : c.queryInfoToFieldRenameMap.get(queryInfo(path, uuid));
    String label = (renamed == null ? name : renamed) + (option == null ? "" : "." + option);
    return new Node(uuid, label, prefix.isEmpty() ? label : prefix + "." + label, path, type, option, null);
  }

  private static String queryInfo(List<String> path, String uuid) {
    return path.isEmpty() ? uuid : String.join("/", path) + "/" + uuid;
  }

  private static boolean keepField(RecordFieldSearchController c, ReadOnlyRecordSourceField field, Type<?> type, boolean base) {
    if (type == null || field.getIsCustomField() && (c.omitAllCustomFields
        || c.omitQueryTimeCustomFields && field.getFieldCalculationType() == RecordFieldCalculationType.QUERY_TIME)) {
      return false;
    }
    if (c.omitLongTextFields && field.getSubType() == RecordFieldSubtype.XL_TEXT || c.omitNonUniqueFields && !field.getIsUnique()) {
      return false;
    }
    return c.allowedTypes.isEmpty() || c.allowedTypes.contains(type) || c.includeBaseRecordId && base && field.getIsRecordId();
  }

  private static boolean isFollowed(RecordFieldSearchController c, ReadOnlyRecordRelationship relationship) {
    return relationship.getRelationshipType() != null
        && (c.relationshipTypes == null || Arrays.asList(c.relationshipTypes).contains(relationship.getRelationshipType().getText()))
        && (c.excludedRelationshipUuids == null || !c.excludedRelationshipUuids.contains(relationship.getUuid()));
  }

  private static boolean isRequiredType(RecordFieldSearchController c, ReadOnlyRecordRelationship relationship) {
    return relationship.getRelationshipType() != null && relationship.getRelationshipType().getText().equals(c.requiredRelationshipType);
  }

  private static boolean isTransformation(RecordTypeDefinition recordType) {
    ReadOnlyRecordSource source = recordType.getReadOnlyRecordSource();
    return recordType.getIsReplicaEnabled() && source != null && source.getSourceType() == RecordSourceType.EXPRESSION
        && source.getSourceSubType() == RecordSourceSubType.TRANSFORMATION;
  }

  // The working top record type when its uuid (or none) is asked for; null when unreadable.
  private RecordTypeDefinition resolve(RecordFieldSearchController c, String uuid) {
    if (c.topRecordTypeFragment != null && (isEmpty(uuid) || uuid.equals(c.topRecordTypeFragment.getUuid()))) {
      return c.topRecordTypeFragment;
    }
    try {
      return recordTypeDefinitionService.getByUuid(uuid);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      return null;
    }
  }

  private static AppianRuntimeException notFound(String uuid) {
    return new AppianRuntimeException(new ObjectNotFoundException(uuid, ErrorCode.RECORD_NOT_FOUND_INSUFFICIENT_PRIVILEGES, uuid));
  }

  private static List<String> append(List<String> list, String item) {
    List<String> copy = new ArrayList<>(list);
    copy.add(item);
    return copy;
  }

  private static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }
}
