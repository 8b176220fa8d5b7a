// Stand-in for the platform: fluent builder of a RecordFieldSearchController.
package com.torneno.record.search;

import com.torneno.core.expr.portable.Type;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RecordFieldSearchControllerBuilder {
  String recordTypeUuid;
  List<String> relationshipPath;
  String selectionLabel;
  Integer maxRelationshipDepth;
  String[] relationshipTypes;
  List<Type<?>> allowedTypes;
  boolean excludeTypeInfo;
  boolean omitQueryTimeCustomFields;
  String requiredRelationshipType;
  List<String> selectedLabels;
  RecordTypeDefinition topRecordTypeFragment;
  String baseRecordTypeUuid;
  Locale locale;
  boolean shouldUseFriendlyName;
  boolean includeBaseRecordId;
  boolean filterRecordTypesNotVisibleInDataFabric;
  boolean requireDataStewardAccess;
  boolean omitAllCustomFields;
  List<String> excludedRelationshipUuids;
  boolean includeTransformationRecordTypes;
  List<AnalystCustomFieldDto> analystCustomFields;
  boolean omitSecuredFields;
  boolean omitLongTextFields;
  boolean omitNonUniqueFields;
  boolean includeSemanticSearchResults;
  boolean fullDepthTraversal;
  Set<String> semanticSearchFieldUuids;
  Map<String, ?> searchCache;
  boolean hasValidUiRecordFieldMetadata;
  boolean filterCircularRelationships;
  Map<String, List<Integer>> queryInfoToPathMap;
  Map<String, String> queryInfoToFieldRenameMap;

  private RecordFieldSearchControllerBuilder() {
  }

  public static RecordFieldSearchControllerBuilder newBuilder() {
    return new RecordFieldSearchControllerBuilder();
  }

  public RecordFieldSearchControllerBuilder recordTypeUuid(String recordTypeUuid) {
    this.recordTypeUuid = recordTypeUuid;
    return this;
  }

  public RecordFieldSearchControllerBuilder relationshipPath(List<String> relationshipPath) {
    this.relationshipPath = relationshipPath;
    return this;
  }

  public RecordFieldSearchControllerBuilder selectionLabel(String selectionLabel) {
    this.selectionLabel = selectionLabel;
    return this;
  }

  public RecordFieldSearchControllerBuilder maxRelationshipDepth(Integer maxRelationshipDepth) {
    this.maxRelationshipDepth = maxRelationshipDepth;
    return this;
  }

  public RecordFieldSearchControllerBuilder relationshipTypes(String[] relationshipTypes) {
    this.relationshipTypes = relationshipTypes;
    return this;
  }

  public RecordFieldSearchControllerBuilder allowedTypes(List<Type<?>> allowedTypes) {
    this.allowedTypes = allowedTypes;
    return this;
  }

  public RecordFieldSearchControllerBuilder excludeTypeInfo(boolean excludeTypeInfo) {
    this.excludeTypeInfo = excludeTypeInfo;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitQueryTimeCustomFields(boolean omitQueryTimeCustomFields) {
    this.omitQueryTimeCustomFields = omitQueryTimeCustomFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder requiredRelationshipType(String requiredRelationshipType) {
    this.requiredRelationshipType = requiredRelationshipType;
    return this;
  }

  public RecordFieldSearchControllerBuilder selectedLabels(List<String> selectedLabels) {
    this.selectedLabels = selectedLabels;
    return this;
  }

  public RecordFieldSearchControllerBuilder topRecordTypeFragment(RecordTypeDefinition topRecordTypeFragment) {
    this.topRecordTypeFragment = topRecordTypeFragment;
    return this;
  }

  public RecordFieldSearchControllerBuilder baseRecordTypeUuid(String baseRecordTypeUuid) {
    this.baseRecordTypeUuid = baseRecordTypeUuid;
    return this;
  }

  public RecordFieldSearchControllerBuilder locale(Locale locale) {
    this.locale = locale;
    return this;
  }

  public RecordFieldSearchControllerBuilder shouldUseFriendlyName(boolean shouldUseFriendlyName) {
    this.shouldUseFriendlyName = shouldUseFriendlyName;
    return this;
  }

  public RecordFieldSearchControllerBuilder includeBaseRecordId(boolean includeBaseRecordId) {
    this.includeBaseRecordId = includeBaseRecordId;
    return this;
  }

  public RecordFieldSearchControllerBuilder filterRecordTypesNotVisibleInDataFabric(boolean filterRecordTypesNotVisibleInDataFabric) {
    this.filterRecordTypesNotVisibleInDataFabric = filterRecordTypesNotVisibleInDataFabric;
    return this;
  }

  public RecordFieldSearchControllerBuilder requireDataStewardAccess(boolean requireDataStewardAccess) {
    this.requireDataStewardAccess = requireDataStewardAccess;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitAllCustomFields(boolean omitAllCustomFields) {
    this.omitAllCustomFields = omitAllCustomFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder excludedRelationshipUuids(List<String> excludedRelationshipUuids) {
    this.excludedRelationshipUuids = excludedRelationshipUuids;
    return this;
  }

  public RecordFieldSearchControllerBuilder includeTransformationRecordTypes(boolean includeTransformationRecordTypes) {
    this.includeTransformationRecordTypes = includeTransformationRecordTypes;
    return this;
  }

  public RecordFieldSearchControllerBuilder analystCustomFields(List<AnalystCustomFieldDto> analystCustomFields) {
    this.analystCustomFields = analystCustomFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitSecuredFields(boolean omitSecuredFields) {
    this.omitSecuredFields = omitSecuredFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitLongTextFields(boolean omitLongTextFields) {
    this.omitLongTextFields = omitLongTextFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder omitNonUniqueFields(boolean omitNonUniqueFields) {
    this.omitNonUniqueFields = omitNonUniqueFields;
    return this;
  }

  public RecordFieldSearchControllerBuilder includeSemanticSearchResults(boolean includeSemanticSearchResults) {
    this.includeSemanticSearchResults = includeSemanticSearchResults;
    return this;
  }

  public RecordFieldSearchControllerBuilder fullDepthTraversal(boolean fullDepthTraversal) {
    this.fullDepthTraversal = fullDepthTraversal;
    return this;
  }

  public RecordFieldSearchControllerBuilder semanticSearchFieldUuids(Set<String> semanticSearchFieldUuids) {
    this.semanticSearchFieldUuids = semanticSearchFieldUuids;
    return this;
  }

  public RecordFieldSearchControllerBuilder searchCache(Map<String, ?> searchCache) {
    this.searchCache = searchCache;
    return this;
  }

  public RecordFieldSearchControllerBuilder hasValidUiRecordFieldMetadata(boolean hasValidUiRecordFieldMetadata) {
    this.hasValidUiRecordFieldMetadata = hasValidUiRecordFieldMetadata;
    return this;
  }

  public RecordFieldSearchControllerBuilder filterCircularRelationships(boolean filterCircularRelationships) {
    this.filterCircularRelationships = filterCircularRelationships;
    return this;
  }

  public RecordFieldSearchControllerBuilder queryInfoToPathMap(Map<String, List<Integer>> queryInfoToPathMap) {
    this.queryInfoToPathMap = queryInfoToPathMap;
    return this;
  }

  public RecordFieldSearchControllerBuilder queryInfoToFieldRenameMap(Map<String, String> queryInfoToFieldRenameMap) {
    this.queryInfoToFieldRenameMap = queryInfoToFieldRenameMap;
    return this;
  }

  public RecordFieldSearchController build() {
    return new RecordFieldSearchController(this);
  }
}
