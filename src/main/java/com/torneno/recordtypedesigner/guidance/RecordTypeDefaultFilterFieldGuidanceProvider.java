/*
 * Reports whether any of a record type's default filters refers to a field that the record type
 * field validator rejects. When at least one filter fails, a single localized location string is
 * returned; otherwise the result is null.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.common.query.ReadOnlyFilter;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class RecordTypeDefaultFilterFieldGuidanceProvider implements RecordTypeGuidanceProvider {

	private final static String LOCATION_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.defaultFilter";

	private final RecordTypeFieldValidator recordTypeFieldValidator;
	private final ServiceContextProvider serviceContextProvider;

	public RecordTypeDefaultFilterFieldGuidanceProvider (
			RecordTypeFieldValidator recordTypeFieldValidator, ServiceContextProvider serviceContextProvider){
		this.recordTypeFieldValidator = recordTypeFieldValidator;
		this.serviceContextProvider = serviceContextProvider;
	}

	@Override
	public String getInvalidRecordFieldLocations (AbstractRecordType recordType) {
		//Get all invalid default filters
		List<ReadOnlyFilter> invalidDefaultFilters = recordType.getDefaultFiltersReadOnly().stream()
				.filter(defaultFilter -> isDefaultFilterFieldInvalid(recordType, defaultFilter))
				.collect(Collectors.toList());

		// There is one location key however many filters fail, so two invalid filters still give a
		// single string. It is localized with the locale of the current service context.
		return invalidDefaultFilters.isEmpty() ? null
				: RecordTypeGuidanceHelper.getInternationalizedGuidanceLocation(serviceContextProvider.get().getLocale(), Collections.singletonList(LOCATION_KEY));
	}

	/**
	 * A filter is invalid when the validator rejects its field identifier against this record
	 * type.
	 */
	private boolean isDefaultFilterFieldInvalid (AbstractRecordType recordType, ReadOnlyFilter defaultFilter) {
		return !recordTypeFieldValidator.isFieldValid(recordType, defaultFilter.getField());
	}

}
