/*
 * Turns the result of the record events configuration validator into a design guidance summary.
 * Any validation code produces one high-severity generic entry with an instance count of 1; no
 * code produces an empty summary. During validation, other record types are loaded by UUID through
 * the facade.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.recordevents.RecordEventsCfgValidator;

import java.util.Collections;
import java.util.Optional;

public class RecordTypeEventsCfgGuidanceCalculator {
    private final RecordEventsCfgValidator validator;
    private final RecordTypeFacade recordTypeFacade;
    private static final String GENERIC_GUIDANCE_KEY = "sysrule.designGuidance.recordType.eventsCfgInvalid";

    public RecordTypeEventsCfgGuidanceCalculator(
            RecordEventsCfgValidator validator,
            RecordTypeFacade recordTypeFacade
    ) {
        this.validator = validator;
        this.recordTypeFacade = recordTypeFacade;
    }

    public DesignGuidanceResultSummary getRecordEventsCfgDesignGuidance(AbstractRecordType recordType) {
        // The validator is called through its admin-privileges entry point and is given
        // resolveRecordType for UUID lookups. Only whether a code is present matters here; which
        // code it is gets discarded.
        Optional<RecordEventsCfgValidator.ValidationCode> validationResults = validator.validateWithAdminPrivileges(
                recordType.getDefinition(), this::resolveRecordType);

        // The extra true argument is passed only when there is guidance; the empty case uses the
        // one-argument form.
        return validationResults.isPresent() ? DesignGuidanceResultSummary.buildSummary(
                Collections.singletonList(DesignGuidanceResultBuilder.builder()
                        .setHasGuidance(true)
                        .setRecommendationSeverity(RecommendationSeverity.HIGH)
                        .setKey(GENERIC_GUIDANCE_KEY)
                        .setInstanceCount(1)
                        .build()), true)
                : DesignGuidanceResultSummary.buildSummary(Collections.emptyList());
    }

    /**
     * Any exception from the facade, such as a missing record type, is passed on to the validator
     * through the throws Exception signature.
     */
    private SupportsReadOnlyReplicatedRecordType resolveRecordType(String uuid) throws Exception {
        return recordTypeFacade.getRecordTypeByUuid_readOnly(uuid).getDefinition();
    }
}
