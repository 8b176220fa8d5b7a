// Stand-in for the platform: the settings of one record field picker search, filled in by RecordFieldSearchControllerBuilder.
package com.torneno.record.search;

import com.torneno.core.expr.portable.Type;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordFieldSearchController {
  public String recordTypeUuid;
  public List<String> relationshipPath;
  public String selectionLabel;
  public Integer maxRelationshipDepth;
  public String[] relationshipTypes;
  public List<Type<?>> allowedTypes;
  public boolean excludeTypeInfo;
  public boolean omitQueryTimeCustomFields;
  public String requiredRelationshipType;
  public List<String> selectedLabels;
  public RecordTypeDefinition topRecordTypeFragment;
  public boolean shouldUseFriendlyName;
  public boolean includeBaseRecordId;
  public boolean requireDataStewardAccess;
  public boolean omitAllCustomFields;
  public List<String> excludedRelationshipUuids;
  public boolean includeTransformationRecordTypes;
  public List<AnalystCustomFieldDto> analystCustomFields;
  public boolean omitSecuredFields;
  public boolean omitLongTextFields;
  public boolean omitNonUniqueFields;
  public boolean includeSemanticSearchResults;
  public boolean fullDepthTraversal;
  public Set<String> semanticSearchFieldUuids;
  // Filled by the grouped search when given: lower-case field label to 0-based paths.
  public Map<String, ?> searchCache;
  public boolean filterCircularRelationships;
  public Map<String, List<Integer>> queryInfoToPathMap;
  public Map<String, String> queryInfoToFieldRenameMap;

  RecordFieldSearchController() {
  }
}
