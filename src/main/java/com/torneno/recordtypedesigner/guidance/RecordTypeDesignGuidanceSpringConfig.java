/*
 * Spring configuration that builds the record-type design guidance components. These are the
 * guidance providers that check field references in joins, user filters, default filters, search
 * config and feed list sort, plus the tree visitor factories for literal record field expressions.
 * It also builds the search-result reference validator and the two events configuration
 * calculators. The validators, services and context providers that the bean methods take as
 * parameters are injected from the application context, which includes the imported
 * configurations.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.designguidance.expression.visitors.DesignGuidanceTreeVisitorProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.object.AppianObjectService;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.relatedrecords.service.RecordRelationshipValidationService;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordSourceFieldService;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.record.validation.RecordTypeValidationSpringConfig;
import com.torneno.record.validation.UnpersistedRecordTypeFieldValidator;
import com.torneno.recordevents.RecordEventsCfgValidator;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.services.spring.ServiceContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        AppianSharedSpringConfig.class,
        RecordTypeValidationSpringConfig.class,
        RecordTypeSecurityDesignGuidanceSpringConfig.class,
})
public class RecordTypeDesignGuidanceSpringConfig {

    // Several beans here share the RecordTypeGuidanceProvider type. Any injection point for that
    // type must therefore take a collection or name a bean, because a single unqualified injection
    // would be ambiguous.
    @Bean
    public RecordTypeGuidanceProvider recordTypeRelationshipJoinFieldGuidanceProvider (
            RecordTypeFieldValidator recordTypeFieldValidator,
            RecordRelationshipValidationService recordRelationshipValidationService,
            ServiceContextProvider serviceContextProvider,
            SpringSecurityContext springSecurityContext){
        return new RecordTypeRelationshipJoinFieldGuidanceProvider(recordTypeFieldValidator,
                recordRelationshipValidationService, serviceContextProvider, springSecurityContext);
    }

    @Bean
    public RecordTypeGuidanceProvider recordTypeUserFilterFieldGuidanceProvider (
            RecordTypeFieldValidator recordTypeFieldValidator, ServiceContextProvider serviceContextProvider){
        return new RecordTypeUserFilterFieldGuidanceProvider(recordTypeFieldValidator, serviceContextProvider);
    }

    @Bean
    public RecordTypeGuidanceProvider recordTypeDefaultFilterFieldGuidanceProvider (
            RecordTypeFieldValidator recordTypeFieldValidator, ServiceContextProvider serviceContextProvider){
        return new RecordTypeDefaultFilterFieldGuidanceProvider(recordTypeFieldValidator, serviceContextProvider);
    }

    // This returns a factory, not a visitor. Each tree context gets a fresh visitor, while the
    // injected collaborators are shared across visitors. The constructor takes the feature toggle
    // client after the facade, which differs from the parameter order here.
    @Bean
    public DesignGuidanceTreeVisitorProvider invalidLiteralRecordFieldReferenceTreeVisitor(
            UnpersistedRecordTypeFieldValidator unpersistedRecordTypeFieldValidator,
            FeatureToggleClient featureToggleClient,
            RecordTypeFactory recordTypeFactory,
            RecordTypeFacade recordTypeFacade,
            LiteralRecordSearchResultReferenceValidator literalRecordSearchResultReferenceValidator) {
        // The search-result validator passed in is the bean declared just below; Spring matches it
        // by type whatever the declaration order.
        return treeContext -> new InvalidLiteralRecordFieldReferenceTreeVisitor(
                treeContext,
                unpersistedRecordTypeFieldValidator,
                recordTypeFactory,
                recordTypeFacade,
                featureToggleClient,
                literalRecordSearchResultReferenceValidator
        );
    }

    // This is a single shared instance, so its feature toggle is checked on every validation call
    // rather than once when the bean is built.
    @Bean
    public LiteralRecordSearchResultReferenceValidator literalRecordSearchResultReferenceValidator(
            RecordTypeFacade recordTypeFacade,
            RelationshipServiceFactory relationshipServiceFactory,
            FeatureToggleClient featureToggleClient) {
        return new LiteralRecordSearchResultReferenceValidator(recordTypeFacade, relationshipServiceFactory, featureToggleClient);
    }

    @Bean
    public RecordTypeGuidanceProvider recordTypeSearchConfigFieldGuidanceProvider (
            RecordTypeFieldValidator recordTypeFieldValidator, ServiceContextProvider serviceContextProvider){
        return new RecordTypeSearchConfigFieldGuidanceProvider(recordTypeFieldValidator, serviceContextProvider);
    }

    @Bean
    public RecordTypeGuidanceProvider recordTypeFeedListSortFieldGuidanceProvider (
            RecordTypeFieldValidator recordTypeFieldValidator, ServiceContextProvider serviceContextProvider){
        return new RecordTypeFeedListSortFieldGuidanceProvider(recordTypeFieldValidator, serviceContextProvider);
    }

    // Resolves other record types through the facade while the events configuration is being
    // validated.
    @Bean
    public RecordTypeEventsCfgGuidanceCalculator recordTypeEventsCfgGuidanceCalculator(
            RecordEventsCfgValidator validator,
            RecordTypeFacade recordTypeFacade){
        return new RecordTypeEventsCfgGuidanceCalculator(validator, recordTypeFacade);
    }

    @Bean
    public RecordTypeMissingEventConfigurationCalculator recordTypeMissingEventConfigurationCalculator(FeatureToggleClient featureToggleClient){
        return new RecordTypeMissingEventConfigurationCalculator(featureToggleClient);
    }

    // This visitor needs only the tree context, so the factory has no other dependencies.
    @Bean
    public DesignGuidanceTreeVisitorProvider applyValidationsTreeVisitor() {
        return tc -> new ApplyValidationsTreeVisitor(tc);
    }

    // Each tree context gets its own visitor, which uses the shared field service and object
    // service.
    @Bean
    public DesignGuidanceTreeVisitorProvider invalidLiteralRecordFieldCallTreeVisitor(
            final RecordSourceFieldService recordSourceFieldService,
            final AppianObjectService appianObjectService) {
        return treeContext -> new InvalidLiteralRecordFieldMetadataCallTreeVisitor(
                treeContext, recordSourceFieldService, appianObjectService);
    }

}
