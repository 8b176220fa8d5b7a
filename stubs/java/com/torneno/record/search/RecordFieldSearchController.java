// Stand-in for the platform: the settings of one record field picker search, made by RecordFieldSearchControllerBuilder.
package com.torneno.record.search;

import com.torneno.core.expr.portable.Type;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RecordFieldSearchController {
  final String recordTypeUuid;
  final List<String> relationshipPath;
  final String selectionLabel;
  final Integer maxRelationshipDepth;
  final String[] relationshipTypes;
  final List<Type<?>> allowedTypes;
  final boolean excludeTypeInfo;
  final boolean omitQueryTimeCustomFields;
  final String requiredRelationshipType;
  final List<String> selectedLabels;
  final RecordTypeDefinition topRecordTypeFragment;
  final String baseRecordTypeUuid;
  final Locale locale;
  final boolean shouldUseFriendlyName;
  final boolean includeBaseRecordId;
  final boolean filterRecordTypesNotVisibleInDataFabric;
  final boolean requireDataStewardAccess;
  final boolean omitAllCustomFields;
  final List<String> excludedRelationshipUuids;
  final boolean includeTransformationRecordTypes;
  final List<AnalystCustomFieldDto> analystCustomFields;
  final boolean omitSecuredFields;
  final boolean omitLongTextFields;
  final boolean omitNonUniqueFields;
  final boolean includeSemanticSearchResults;
  final boolean fullDepthTraversal;
  final Set<String> semanticSearchFieldUuids;
  // Filled by the search when given: search text to 0-based choice paths, query info to 0-based choice path.
  final Map<String, ?> searchCache;
  final boolean hasValidUiRecordFieldMetadata;
  final boolean filterCircularRelationships;
  final Map<String, List<Integer>> queryInfoToPathMap;
  final Map<String, String> queryInfoToFieldRenameMap;

  RecordFieldSearchController(RecordFieldSearchControllerBuilder b) {
    this.recordTypeUuid = b.recordTypeUuid;
    this.relationshipPath = b.relationshipPath;
    this.selectionLabel = b.selectionLabel;
    this.maxRelationshipDepth = b.maxRelationshipDepth;
    this.relationshipTypes = b.relationshipTypes;
    this.allowedTypes = b.allowedTypes;
    this.excludeTypeInfo = b.excludeTypeInfo;
    this.omitQueryTimeCustomFields = b.omitQueryTimeCustomFields;
    this.requiredRelationshipType = b.requiredRelationshipType;
    this.selectedLabels = b.selectedLabels;
    this.topRecordTypeFragment = b.topRecordTypeFragment;
    this.baseRecordTypeUuid = b.baseRecordTypeUuid;
    this.locale = b.locale;
    this.shouldUseFriendlyName = b.shouldUseFriendlyName;
    this.includeBaseRecordId = b.includeBaseRecordId;
    this.filterRecordTypesNotVisibleInDataFabric = b.filterRecordTypesNotVisibleInDataFabric;
    this.requireDataStewardAccess = b.requireDataStewardAccess;
    this.omitAllCustomFields = b.omitAllCustomFields;
    this.excludedRelationshipUuids = b.excludedRelationshipUuids;
    this.includeTransformationRecordTypes = b.includeTransformationRecordTypes;
    this.analystCustomFields = b.analystCustomFields;
    this.omitSecuredFields = b.omitSecuredFields;
    this.omitLongTextFields = b.omitLongTextFields;
    this.omitNonUniqueFields = b.omitNonUniqueFields;
    this.includeSemanticSearchResults = b.includeSemanticSearchResults;
    this.fullDepthTraversal = b.fullDepthTraversal;
    this.semanticSearchFieldUuids = b.semanticSearchFieldUuids;
    this.searchCache = b.searchCache;
    this.hasValidUiRecordFieldMetadata = b.hasValidUiRecordFieldMetadata;
    this.filterCircularRelationships = b.filterCircularRelationships;
    this.queryInfoToPathMap = b.queryInfoToPathMap;
    this.queryInfoToFieldRenameMap = b.queryInfoToFieldRenameMap;
  }
}
