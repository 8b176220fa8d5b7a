/*
 * Checks the field of a record type's default sort, and returns a localized breadcrumb location
 * when the record type field validator rejects it. Null is returned when there is no default sort
 * or the field is valid. The breadcrumb is built from three message keys, one per level, all
 * resolved in the locale of the current service context.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.paging.ReadOnlySortInfo;

import java.util.Arrays;
import java.util.Locale;

public class RecordTypeFeedListSortFieldGuidanceProvider implements RecordTypeGuidanceProvider {

	private final static String LIST_LEVEL_ONE_LOCATION_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.list.levelOneBreadcrumb";
	private final static String EDIT_LIST_LEVEL_TWO_LOCATION_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.editList.levelTwoBreadcrumb";
	private final static String FEED_LIST_SORT_FIELD_LEVEL_THREE_LOCATION_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.feedListSortField.levelThreeBreadcrumb";

	private final RecordTypeFieldValidator recordTypeFieldValidator;
	private final ServiceContextProvider serviceContextProvider;

	public RecordTypeFeedListSortFieldGuidanceProvider (
			RecordTypeFieldValidator recordTypeFieldValidator, ServiceContextProvider serviceContextProvider){
		this.recordTypeFieldValidator = recordTypeFieldValidator;
		this.serviceContextProvider = serviceContextProvider;
	}

	@Override
	public String getInvalidRecordFieldLocations (AbstractRecordType recordType) {
		// A record type without default sort info has nothing to check.
		ReadOnlySortInfo defaultSortInfo = recordType.getDefaultSortInfoReadOnly();
		if (defaultSortInfo == null) {
			return null;
		}

		String fieldIdentifier = defaultSortInfo.getField();

		// A valid sort field ends the check early, so the service context is read only when
		// guidance will actually be reported.
		if(recordTypeFieldValidator.isFieldValid(recordType, fieldIdentifier)){
			return null;
		}

		Locale locale = serviceContextProvider.get().getLocale();
		// The keys are passed in order from level one to level three. A single invalid sort field
		// therefore always gives the same three-part location.
		return RecordTypeGuidanceHelper.getInternationalizedGuidanceLocation(locale,
				Arrays.asList(LIST_LEVEL_ONE_LOCATION_KEY, EDIT_LIST_LEVEL_TWO_LOCATION_KEY, FEED_LIST_SORT_FIELD_LEVEL_THREE_LOCATION_KEY));
	}
}
