/*
 * Produces design guidance for a record type's event configuration, adding one medium-severity
 * result for each required setting that is blank. getDesignGuidance reads the read-only event
 * config once and always checks the automation identifier field. Only while the
 * event-collaboration feature toggle is on does it also check the comment field and the comment
 * event type. Results are gathered in a list and wrapped into a summary; system record types, and
 * record types with nothing flagged, get a summary of an empty result instead.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.core.expr.portable.string.Strings;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.evaluation.DesignGuidanceCalculator;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.features.FeatureToggleClient;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.type.AppianTypeLong;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * This {@link DesignGuidanceCalculator} runs against the Record Type's {@link com.torneno.record.recordevents.ReadOnlyRecordEventsCfg}. If the required fields
 * are not set, it will be counted as a design guidance warning.
 *
 */
public class RecordTypeMissingEventConfigurationCalculator implements DesignGuidanceCalculator<RecordTypeDefinition> {
  /**
   * Message key for a blank automation identifier field; this check runs whether or not the
   * feature toggle is on.
   */
  static final String MISSING_EVENT_CONFIGURATION_KEY = "sysrule.designGuidance.recordType.missingEventConfiguration";

  static final String MISSING_COMMENT_FIELD_EVENT_CONFIGURATION_KEY = "sysrule.designGuidance.recordType.missingCommentFieldInEventConfiguration";
  static final String MISSING_COMMENT_EVENT_TYPE_EVENT_CONFIGURATION_KEY = "sysrule.designGuidance.recordType.missingCommentEventTypeInEventConfiguration";
  private final FeatureToggleClient featureToggleClient;

  public RecordTypeMissingEventConfigurationCalculator(FeatureToggleClient featureToggleClient) {
    this.featureToggleClient = featureToggleClient;
  }

  private final Long VERSION = 1L;

  @Override
  public DesignGuidanceResultSummary getDesignGuidance(RecordTypeDefinition recordTypeDefinition) {
    // System record types are never evaluated; this summary passes an explicit false, unlike the
    // no-findings summary further down.
    if (recordTypeDefinition.getIsSystem()) {
      return DesignGuidanceResultSummary.buildSummary(DesignGuidanceResultBuilder.emptyDesignGuidanceResult(), false);
    }
    ReadOnlyRecordEventsCfg recordEventsCfg = recordTypeDefinition.getRecordEventsCfgReadOnly();

    List<DesignGuidanceResult> results = new ArrayList<>();

    // With no event config at all nothing is flagged, so the record type ends up with the empty
    // summary.
    if (recordEventsCfg != null) {
      if (Strings.isNullOrEmpty(recordEventsCfg.getEventAutomationIdentifierFieldUuid())) {
        results.add(buildDesignGuidanceResult(MISSING_EVENT_CONFIGURATION_KEY, RecommendationSeverity.MEDIUM));
      }
      // The two comment checks only run while this toggle is on; when it is off, at most one
      // result can be produced.
      if (featureToggleClient.isFeatureEnabled("ae.records-powered-ui.event-collaboration")) {
        if (Strings.isNullOrEmpty(recordEventsCfg.getEventCommentFieldUuid())) {
          results.add(buildDesignGuidanceResult(MISSING_COMMENT_FIELD_EVENT_CONFIGURATION_KEY, RecommendationSeverity.MEDIUM));
        }
        // Null and zero are both treated as unset: null becomes 0 and is flagged, while an id of 5
        // passes.
        if (Optional.ofNullable(recordEventsCfg.getCommentEventTypeId()).orElse(0) == 0) {
          results.add(buildDesignGuidanceResult(MISSING_COMMENT_EVENT_TYPE_EVENT_CONFIGURATION_KEY, RecommendationSeverity.MEDIUM));
        }
      }
    }

    if (results.isEmpty()) {
      return DesignGuidanceResultSummary.buildSummary(DesignGuidanceResultBuilder.emptyDesignGuidanceResult());
    }

    return DesignGuidanceResultSummary.buildSummary(results);
  }

  /**
   * Each result counts a single instance and always reports that guidance exists.
   */
  private DesignGuidanceResult buildDesignGuidanceResult(String key, RecommendationSeverity recommendationSeverity) {
    return DesignGuidanceResultBuilder.builder().setHasGuidance(true).setRecommendationSeverity(recommendationSeverity).setKey(key).setInstanceCount(1).build();
  }

  /**
   * Lists all three keys even when the toggle turns off two of the checks.
   */
  public List<String> getKeys() {
    return List.of(MISSING_EVENT_CONFIGURATION_KEY, MISSING_COMMENT_FIELD_EVENT_CONFIGURATION_KEY, MISSING_COMMENT_EVENT_TYPE_EVENT_CONFIGURATION_KEY);
  }

  public Long getVersion() {
    return VERSION;
  }

  public Long getType() {
    return AppianTypeLong.RECORD_TYPE_ID;
  }
}
