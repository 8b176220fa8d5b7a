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
  public final String recordTypeUuid;
  public final List<String> relationshipPath;
  public final String selectionLabel;
  public final Integer maxRelationshipDepth;
  public final String[] relationshipTypes;
  public final List<Type<?>> allowedTypes;
  public final boolean excludeTypeInfo;
  public final boolean omitQueryTimeCustomFields;
  public final String requiredRelationshipType;
  public final List<String> selectedLabels;
  public final RecordTypeDefinition topRecordTypeFragment;
  public final String baseRecordTypeUuid;
  public final Locale locale;
  public final boolean shouldUseFriendlyName;
  public final boolean includeBaseRecordId;
  public final boolean filterRecordTypesNotVisibleInDataFabric;
  public final boolean requireDataStewardAccess;
  public final boolean omitAllCustomFields;
  public final List<String> excludedRelationshipUuids;
  public final boolean includeTransformationRecordTypes;
  public final List<AnalystCustomFieldDto> analystCustomFields;
  public final boolean omitSecuredFields;
  public final boolean omitLongTextFields;
  public final boolean omitNonUniqueFields;
  public final boolean includeSemanticSearchResults;
  public final boolean fullDepthTraversal;
  public final Set<String> semanticSearchFieldUuids;
  // Filled by the grouped search when given: lower-case field label to 0-based paths, query info to 0-based path.
  public final Map<String, ?> searchCache;
  public final boolean hasValidUiRecordFieldMetadata;
  public final boolean filterCircularRelationships;
  public final Map<String, List<Integer>> queryInfoToPathMap;
  public final Map<String, String> queryInfoToFieldRenameMap;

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
