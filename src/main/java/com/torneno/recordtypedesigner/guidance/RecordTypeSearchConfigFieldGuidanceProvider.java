/*
 * Reports whether any field in a record type's search configuration fails validation. Every search
 * field of every search config has its query info checked by the field validator against this
 * record type. If at least one fails, a fixed two-level location is returned; otherwise the result
 * is null. The location names no particular field, so one failure and many failures give the same
 * text.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.recordtypesearch.ReadOnlyRecordTypeSearch;
import com.torneno.record.recordtypesearch.ReadOnlyRecordTypeSearchField;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Guidance provider for search configurations on record types.
 * Returns a location string indicating that search config contains invalid fields.
 */
public class RecordTypeSearchConfigFieldGuidanceProvider implements RecordTypeGuidanceProvider {
  /**
   * Level-one breadcrumb key, placed before the search level-two key.
   */
  private static final String SEARCH_AND_USER_FILTERS_LEVEL_ONE_LOCATION_KEY =
      "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.filters.levelOneBreadcrumb";

  private static final String SEARCH_LEVEL_TWO_LOCATION_KEY =
      "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.searchConfig.levelTwoBreadcrumb";

  private final RecordTypeFieldValidator recordTypeFieldValidator;
  private final ServiceContextProvider serviceContextProvider;

  public RecordTypeSearchConfigFieldGuidanceProvider(RecordTypeFieldValidator recordTypeFieldValidator,
                                                     ServiceContextProvider serviceContextProvider) {
    this.recordTypeFieldValidator = recordTypeFieldValidator;
    this.serviceContextProvider = serviceContextProvider;
  }

  @Override
  public String getInvalidRecordFieldLocations(AbstractRecordType recordType) {
    // Flattens the fields of all search configs into one stream; a record type with no search
    // configs yields an empty list and so null.
    List<ReadOnlyRecordTypeSearchField> invalidSearchFields = recordType
        .getRecordTypeSearchCfgReadOnly().stream()
        .map(ReadOnlyRecordTypeSearch::getRecordTypeSearchFieldCfgsReadOnly)
        .flatMap(Collection::stream)
        .filter(searchFieldCfg -> isSearchConfigFieldInvalid(recordType, searchFieldCfg.getQueryInfo()))
        .collect(Collectors.toList());


    return invalidSearchFields.isEmpty()
        ? null
        : RecordTypeGuidanceHelper.getInternationalizedGuidanceLocation(
            serviceContextProvider.get().getLocale(),
            Arrays.asList(
                SEARCH_AND_USER_FILTERS_LEVEL_ONE_LOCATION_KEY,
                SEARCH_LEVEL_TWO_LOCATION_KEY)
        );
  }

  /**
   * The query info string is validated as a field reference on this record type; a false result
   * from the validator marks the field invalid.
   */
  private boolean isSearchConfigFieldInvalid(AbstractRecordType recordType, String queryInfo) {
    return !recordTypeFieldValidator.isFieldValid(recordType, queryInfo);
  }
}
