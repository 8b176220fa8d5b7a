/*
 * Flags record relationships whose join fields or configuration fail validation and reports them
 * in one localized location that names them. Each relationship is tested three ways: its source
 * field against this record type, its target field against the target record type, and the whole
 * relationship through the validation service, which runs with admin rights. Names of failing
 * relationships are sorted and joined into a quoted, comma-separated item list; null means nothing
 * failed.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.service.RecordRelationshipValidationService;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.rules.DesignGuidanceCalculatorUtils;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Guidance provider for relationships with join field references.
 * Returns a location string indicating all relationships with at least one invalid join field or invalid relationship.
 */
public class RecordTypeRelationshipJoinFieldGuidanceProvider implements RecordTypeGuidanceProvider {
  private static final Logger LOG = Logger.getLogger(RecordTypeRelationshipJoinFieldGuidanceProvider.class);

  /**
   * Sole location key; the joined list of relationship names is passed to the location helper
   * alongside it.
   */
  private static final String LOCATION_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.relationship";

  private final RecordTypeFieldValidator recordTypeFieldValidator;
  private final RecordRelationshipValidationService recordRelationshipValidationService;
  private final ServiceContextProvider serviceContextProvider;
  private final SpringSecurityContext springSecurityContext;

  public RecordTypeRelationshipJoinFieldGuidanceProvider(RecordTypeFieldValidator recordTypeFieldValidator,
                                                         RecordRelationshipValidationService recordRelationshipValidationService,
                                                         ServiceContextProvider serviceContextProvider,
                                                         SpringSecurityContext springSecurityContext) {
    this.recordTypeFieldValidator = recordTypeFieldValidator;
    this.recordRelationshipValidationService = recordRelationshipValidationService;
    this.serviceContextProvider = serviceContextProvider;
    this.springSecurityContext = springSecurityContext;
  }

  @Override
  public String getInvalidRecordFieldLocations(AbstractRecordType recordType) {
    // Keeps relationships that fail any of the three checks and maps each one to its name;
    // duplicate names are kept.
    List<String> invalidRelationshipNames = recordType.getRecordRelationshipCfgsReadOnly().stream()
                                                      .filter(recordRelationship -> areRelationshipFieldsInvalid(recordType, recordRelationship))
                                                      .map(ReadOnlyRecordRelationship::getRelationshipName)
                                                      .collect(Collectors.toList());

    // String.compareTo is case-sensitive: for example "orders" and "Case" come out as "Case",
    // "orders", because uppercase letters order before lowercase.
    invalidRelationshipNames.sort(String::compareTo);

    // The same locale is used both for the location text and for joining the item list.
    Locale locale = serviceContextProvider.get().getLocale();
    return invalidRelationshipNames.isEmpty()
           ? null
           : RecordTypeGuidanceHelper.getInternationalizedGuidanceLocation(
               locale,
               Collections.singletonList(LOCATION_KEY),
               DesignGuidanceCalculatorUtils.joinWrappedItemList(invalidRelationshipNames,
                   "sysrule.designGuidance.item.quotedCommaSeparated",
                   locale));

  }

  /**
   * All three checks always run; none is skipped when an earlier one already fails.
   */
  private boolean areRelationshipFieldsInvalid(AbstractRecordType recordType, ReadOnlyRecordRelationship recordRelationship) {
    boolean isSourceFieldValid = recordTypeFieldValidator
        .isFieldValid(recordType, recordRelationship.getSourceRecordTypeFieldUuid());
    boolean isTargetFieldValid = recordTypeFieldValidator
        .isFieldValid(recordRelationship.getTargetRecordTypeUuid(), recordRelationship.getTargetRecordTypeFieldUuid());

    // Starts false, so a thrown exception leaves the relationship counted as invalid.
    boolean isRelationshipConfigValid = false;
    try {
      // Validation runs with admin rights through the security context; any exception it throws is
      // caught below.
      isRelationshipConfigValid = springSecurityContext.runAsAdminWithAppianException(
          () -> recordRelationshipValidationService.isValidRelationship(recordType.getDefinition(),
              recordRelationship.getTargetRecordTypeUuid(), recordRelationship));
    } catch (Exception e) {
      // Only logged at debug level, with the relationship uuid but not the exception itself.
      if (LOG.isDebugEnabled()) {
        LOG.debug("Error while validating relationship with uuid [" + recordRelationship.getUuid() + "]");
      }
    }

    // Invalid if any one of the source field, target field or relationship config fails.
    return !isSourceFieldValid || !isTargetFieldValid || !isRelationshipConfigValid;
  }
}
