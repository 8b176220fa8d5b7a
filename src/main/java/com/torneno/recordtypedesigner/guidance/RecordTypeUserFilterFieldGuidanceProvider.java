/*
 * Finds the non-expression fields of a record type whose user-filter field references fail
 * validation, and reports them as one localized guidance location. getInvalidRecordFieldLocations
 * streams the field configs and skips EXPRESSION facets. It keeps those that
 * areUserFilterFieldsInvalid flags through RecordTypeFieldValidator, sorts their names, and joins
 * them under a two-level filters/user-filter breadcrumb in the caller's locale. When no field
 * qualifies it returns null instead of a string.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.FacetType;
import com.torneno.record.domain.ReadOnlyFieldCfg;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.rules.DesignGuidanceCalculatorUtils;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class RecordTypeUserFilterFieldGuidanceProvider implements RecordTypeGuidanceProvider {
  private static final String SEARCH_AND_USER_FILTERS_LEVEL_ONE_LOCATION_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.filters.levelOneBreadcrumb";
  private static final String USER_FILTER_LEVEL_TWO_LOCATION_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.userFilter.levelTwoBreadcrumb";

  private final RecordTypeFieldValidator recordTypeFieldValidator;
  private final ServiceContextProvider serviceContextProvider;

  public RecordTypeUserFilterFieldGuidanceProvider(
      RecordTypeFieldValidator recordTypeFieldValidator,
      ServiceContextProvider serviceContextProvider) {
    this.recordTypeFieldValidator = recordTypeFieldValidator;
    this.serviceContextProvider = serviceContextProvider;
  }

  @Override
  public String getInvalidRecordFieldLocations(
      AbstractRecordType recordType) {
    // Expression facets are dropped before any validation runs, so their references are never
    // checked here.
    List<String> invalidFieldCfgNames = recordType.getFieldCfgsReadOnly().stream()
        .filter(fieldCfg -> !FacetType.EXPRESSION.equals(fieldCfg.getFacetType())
            && areUserFilterFieldsInvalid(recordType, fieldCfg))
        .map(fieldCfg -> fieldCfg.getName())
        .collect(Collectors.toList());
    // Sorting gives a stable order no matter how the field configs are ordered, e.g. names
    // ["status", "owner"] become ["owner", "status"].
    invalidFieldCfgNames.sort(String::compareTo);
    // The locale comes from the current service context on each call, so the same record type can
    // produce different text for different users.
    Locale locale = serviceContextProvider.get().getLocale();
    // Null, not an empty string, means there is no guidance to report.
    return invalidFieldCfgNames.isEmpty() ? null
        : RecordTypeGuidanceHelper.getInternationalizedGuidanceLocation(locale, Arrays.asList(
            SEARCH_AND_USER_FILTERS_LEVEL_ONE_LOCATION_KEY,
            USER_FILTER_LEVEL_TWO_LOCATION_KEY), DesignGuidanceCalculatorUtils
            .joinWrappedItemList(invalidFieldCfgNames, "sysrule.designGuidance.item.quotedCommaSeparated", locale));
  }

  /**
   * A field is flagged when either reference fails: its source reference always, and its
   * related-record field only when one is set.
   */
  private boolean areUserFilterFieldsInvalid(AbstractRecordType recordType,
      ReadOnlyFieldCfg fieldCfg) {
    boolean isSourceRefValid = recordTypeFieldValidator
        .isFieldValid(recordType, fieldCfg.getSourceRef());

    String relatedRecordFieldUuid = fieldCfg.getRelatedRecordFieldUuid();
    // A null related-record UUID counts as valid, so fields without a relationship are judged by
    // their source reference alone.
    boolean isRelatedRecordFieldValid = relatedRecordFieldUuid == null
        || recordTypeFieldValidator
        .isFieldValid(recordType, fieldCfg.getRelatedRecordFieldUuid());

    return !isSourceRefValid || !isRelatedRecordFieldValid;
  }
}
