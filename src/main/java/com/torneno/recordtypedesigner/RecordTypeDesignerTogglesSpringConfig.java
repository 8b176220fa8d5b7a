/*
 * Declares ten feature toggle definitions as Spring beans, each pairing a toggle key string with a
 * boolean second argument. Nine pass true, and only the record link hover card toggle passes
 * false.
 */
package com.torneno.recordtypedesigner;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * All ten beans share the type FeatureToggleDefinition, so a single-valued injection point of that
 * type would be ambiguous. Consumers must select one by bean name, which is the method name, or
 * take them as a collection.
 */
@Configuration
public class RecordTypeDesignerTogglesSpringConfig {
  @Bean
  public FeatureToggleDefinition friendlyLorExpressionEditor() {
    return new FeatureToggleDefinition("ae.records-guardians.friendly-lor.expression-editor", true);
  }

  @Bean
  public FeatureToggleDefinition recordFieldDesignGuidanceFeatureToggle() {
    return new FeatureToggleDefinition("ae.records-data-sync.record-field-design-guidance", true);
  }

  @Bean
  public FeatureToggleDefinition recordFieldIaFeatureToggle() {
    return new FeatureToggleDefinition("ae.records-data-sync.record-field-ia", true);
  }

  @Bean
  public FeatureToggleDefinition manageDataRTDPreviewEnabledFeatureToggle() {
    return new FeatureToggleDefinition("ae.studio-power.manage-data-rtd.preview", true);
  }

  @Bean
  public FeatureToggleDefinition manageDataRTDEditEnabledFeatureToggle() {
    return new FeatureToggleDefinition("ae.studio-power.manage-data-rtd.edit", true);
  }

  @Bean
  public FeatureToggleDefinition multipleDefaultFiltersFeatureToggle() {
    return new FeatureToggleDefinition("ae.records-and-persistence.multiple-default-filters", true);
  }

  @Bean
  public FeatureToggleDefinition showRecordLinkHoverCardFeatureToggle() {
    // This is the only definition in this class created with false as its second argument.
    return new FeatureToggleDefinition("ae.sites-and-portals-interfaces.showRecordHoverCard", false);
  }

  @Bean
  public FeatureToggleDefinition sxbrUniqueRecordFieldsFeatureToggle() {
    return new FeatureToggleDefinition("ae.records-and-persistence.sxbr-unique-record-fields", true);
  }

  @Bean
  public FeatureToggleDefinition recordActionDialogSizesFeatureToggle() {
    return new FeatureToggleDefinition("ae.sites-and-portals-interfaces.record-action-dialog-sizes", true);
  }

  /**
   * Like friendlyLorExpressionEditor, this bean name lacks the FeatureToggle suffix used by the
   * other eight methods, so a lookup by name must use it exactly as written.
   */
  @Bean
  public FeatureToggleDefinition showConnectedSystemsAndAdminConsoleDataSourcesInSourceSelection() {
    return new FeatureToggleDefinition("ae.record-access-management.showConnectedSystemsAndAdminConsoleDataSourcesInSourceSelection", true);
  }
}
