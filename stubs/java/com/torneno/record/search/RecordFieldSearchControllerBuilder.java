// Stand-in for the platform: fluent builder of a RecordFieldSearchController; data-fabric visibility, valid UI field metadata, base record type and locale are ignored.
package com.torneno.record.search;

import com.torneno.core.expr.portable.Type;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RecordFieldSearchControllerBuilder {
  private final RecordFieldSearchController controller = new RecordFieldSearchController();

  private RecordFieldSearchControllerBuilder() {
  }

  public static RecordFieldSearchControllerBuilder newBuilder() {
    return new RecordFieldSearchControllerBuilder();
  }

  public RecordFieldSearchControllerBuilder recordTypeUuid(String recordTypeUuid) {
    controller.recordTypeUuid = recordTypeUuid;
    return this;
  }

  public RecordFieldSearchControllerBuilder relationshipPath(List<String> relationshipPath) {
    controller.relationshipPath = relationshipPath;
    return this;
  }

  public RecordFieldSearchControllerBuilder selectionLabel(String selectionLabel) {
    controller.selectionLabel = selectionLabel;
    return this;
  }

  public RecordFieldSearchControllerBuilder maxRelationshipDepth(Integer maxRelationshipDepth) {
    controller.maxRelationshipDepth = maxRelationshipDepth;
    return this;
  }

  public RecordFieldSearchControllerBuilder relationshipTypes(String[] relationshipTypes) {
    controller.relationshipTypes = relationshipTypes;
    return this;
  }

  public RecordFieldSearchControllerBuilder allowedTypes(List<Type<?>> allowedTypes) {
    controller.allowedTypes = allowedTypes;
    return this;
  }

  public RecordFieldSearchControllerBuilder excludeTypeInfo(boolean excludeTypeInfo) {
    controller.excludeTypeInfo = excludeTypeInfo;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitQueryTimeCustomFields(boolean omitQueryTimeCustomFields) {
    controller.omitQueryTimeCustomFields = omitQueryTimeCustomFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder requiredRelationshipType(String requiredRelationshipType) {
    controller.requiredRelationshipType = requiredRelationshipType;
    return this;
  }

  public RecordFieldSearchControllerBuilder selectedLabels(List<String> selectedLabels) {
    controller.selectedLabels = selectedLabels;
    return this;
  }

  public RecordFieldSearchControllerBuilder topRecordTypeFragment(RecordTypeDefinition topRecordTypeFragment) {
    controller.topRecordTypeFragment = topRecordTypeFragment;
    return this;
  }

  public RecordFieldSearchControllerBuilder baseRecordTypeUuid(String baseRecordTypeUuid) {
    return this;
  }

  public RecordFieldSearchControllerBuilder locale(Locale locale) {
    return this;
  }

  public RecordFieldSearchControllerBuilder shouldUseFriendlyName(boolean shouldUseFriendlyName) {
    controller.shouldUseFriendlyName = shouldUseFriendlyName;
    return this;
  }

  public RecordFieldSearchControllerBuilder includeBaseRecordId(boolean includeBaseRecordId) {
    controller.includeBaseRecordId = includeBaseRecordId;
    return this;
  }

  public RecordFieldSearchControllerBuilder filterRecordTypesNotVisibleInDataFabric(boolean filterRecordTypesNotVisibleInDataFabric) {
    return this;
  }

  public RecordFieldSearchControllerBuilder requireDataStewardAccess(boolean requireDataStewardAccess) {
    controller.requireDataStewardAccess = requireDataStewardAccess;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitAllCustomFields(boolean omitAllCustomFields) {
    controller.omitAllCustomFields = omitAllCustomFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder excludedRelationshipUuids(List<String> excludedRelationshipUuids) {
    controller.excludedRelationshipUuids = excludedRelationshipUuids;
    return this;
  }

  public RecordFieldSearchControllerBuilder includeTransformationRecordTypes(boolean includeTransformationRecordTypes) {
    controller.includeTransformationRecordTypes = includeTransformationRecordTypes;
    return this;
  }

  public RecordFieldSearchControllerBuilder analystCustomFields(List<AnalystCustomFieldDto> analystCustomFields) {
    controller.analystCustomFields = analystCustomFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitSecuredFields(boolean omitSecuredFields) {
    controller.omitSecuredFields = omitSecuredFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitLongTextFields(boolean omitLongTextFields) {
    controller.omitLongTextFields = omitLongTextFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitNonUniqueFields(boolean omitNonUniqueFields) {
    controller.omitNonUniqueFields = omitNonUniqueFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder includeSemanticSearchResults(boolean includeSemanticSearchResults) {
    controller.includeSemanticSearchResults = includeSemanticSearchResults;
    return this;
  }

  public RecordFieldSearchControllerBuilder fullDepthTraversal(boolean fullDepthTraversal) {
    controller.fullDepthTraversal = fullDepthTraversal;
    return this;
  }

  public RecordFieldSearchControllerBuilder semanticSearchFieldUuids(Set<String> semanticSearchFieldUuids) {
    controller.semanticSearchFieldUuids = semanticSearchFieldUuids;
    return this;
  }

  public RecordFieldSearchControllerBuilder searchCache(Map<String, ?> searchCache) {
    controller.searchCache = searchCache;
    return this;
  }

  public RecordFieldSearchControllerBuilder hasValidUiRecordFieldMetadata(boolean hasValidUiRecordFieldMetadata) {
    return this;
  }

  public RecordFieldSearchControllerBuilder filterCircularRelationships(boolean filterCircularRelationships) {
    controller.filterCircularRelationships = filterCircularRelationships;
    return this;
  }

  public RecordFieldSearchControllerBuilder queryInfoToPathMap(Map<String, List<Integer>> queryInfoToPathMap) {
    controller.queryInfoToPathMap = queryInfoToPathMap;
    return this;
  }

  public RecordFieldSearchControllerBuilder queryInfoToFieldRenameMap(Map<String, String> queryInfoToFieldRenameMap) {
    controller.queryInfoToFieldRenameMap = queryInfoToFieldRenameMap;
    return this;
  }

  public RecordFieldSearchController build() {
    return controller;
  }
}
