/*
 * Sets up the Spring beans behind the record type designer's expression functions. Each bean
 * method builds one function or helper from services that Spring resolves by type, and some
 * helpers are shared: one grouped-dropdown choice factory feeds three functions, and one
 * field-name validator feeds two. The function beans are then gathered into a FunctionSupplier
 * keyed by each class's FN_ID. Two special functions go into a SpecialFunctionSupplier through
 * their static factories. Spring orders creation from these parameter dependencies, so no bean
 * method needs to be called in a set order.
 */
package com.torneno.recordtypedesigner;

import com.torneno.common.query.QueryCdtToBeanConverter;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.SpecialFunctionSupplier;
import com.torneno.core.expr.fn.records.GetDisplayStringForLiteralObjectReferenceString;
import com.torneno.core.expr.tree.SpecialFactory;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.designguidance.expression.DesignGuidanceExpressionSpringConfig;
import com.torneno.designguidance.visitors.VisitorFunctionHelpersSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.processhqrecord.ProcessHqRecordSpringConfig;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.CustomFieldQueryConversionSpringConfig;
import com.torneno.record.RecordFieldPickerChoicesGenerator;
import com.torneno.record.RecordFunctionsSpringConfig;
import com.torneno.record.RecordSpringConfig;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.record.domain.RecordTypeValidator;
import com.torneno.record.fn.GetRecordFieldFunction;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityServiceFactory;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityConstantService;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityGroupResolver;
import com.torneno.record.relatedrecords.convert.RecordRelationshipCfgToDtoConverter;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.relatedrecords.service.RecordRelationshipServiceFactory;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.search.GroupedDropdownChoiceFactory;
import com.torneno.record.service.RecordReplicaConfigurationComparator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.SyncedRecordTypeValidationSupplier;
import com.torneno.record.sources.schema.SyncConfig;
import com.torneno.record.userFilters.GetFieldLabelFromRelationshipPathHelper;
import com.torneno.record.userFilters.UserFiltersSpringConfig;
import com.torneno.records.functions.DtoToRecordSourceFunctionSpringConfig;
import com.torneno.recordtypedesigner.functions.ConvertDefaultFiltersToExpression;
import com.torneno.recordtypedesigner.functions.GetExpressionRuleObjectCountThreshold;
import com.torneno.recordtypedesigner.functions.GetPrimaryTimeZone;
import com.torneno.recordtypedesigner.functions.GetRecordTypeSyncStatus;
import com.torneno.recordtypedesigner.functions.GetSecurityDependencyUuidsByTypeFunction;
import com.torneno.recordtypedesigner.functions.GetUniqueUrlStub;
import com.torneno.recordtypedesigner.functions.IsNonsyncedRecordFieldValid;
import com.torneno.recordtypedesigner.functions.ParseBinnedCustomFieldFunction;
import com.torneno.recordtypedesigner.functions.ParseFindAndReplaceCustomFieldFunction;
import com.torneno.recordtypedesigner.functions.RtdPostProcessMetricsFn;
import com.torneno.recordtypedesigner.functions.RunAsUserFunction;
import com.torneno.recordtypedesigner.functions.SearchRecordFields;
import com.torneno.recordtypedesigner.functions.TargetRecordTypeHasSecurity;
import com.torneno.recordtypedesigner.functions.TitleizeName;
import com.torneno.recordtypedesigner.functions.ValidateRecordFieldNames;
import com.torneno.recordtypedesigner.functions.ValidateSingleFieldName;
import com.torneno.recordtypedesigner.functions.VerifyRecordTitleExpression;
import com.torneno.recordtypedesigner.functions.WaitForRecordTypeSyncToFinish;
import com.torneno.recordtypedesigner.functions.WriteSecurityConstantsToAds;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.ConvertFieldReferenceKeysToNameKeys;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.EvaluateTransformationExpression;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.GetGroupDropdownRecordChoices;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.GetRecordFieldDifferenceCounts;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.GetRecordFieldPickerChoices;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.GetSelectedFieldsFromChoices;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.GetSourceFieldMismatches;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.GetSyncedRecordsColumnLimit;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.GetSyncedRecordsCustomFieldLimit;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.IsReplicaSchemaCurrentFunction;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.UpdateGroupDropdownChoiceCustomAttributesFunction;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.UpdateGroupDropdownChoiceLabelsFunction;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships.GetRelationshipsWithTargetRecordTypeFunction;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships.GetSuggestedRelationshipsFunction;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships.GetTargetFieldInfoFromRelationshipPathFunction;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships.GetTargetRecordTypeUuidsFromRelationshipUuidsFunction;
import com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships.RecordTypeHasReachableRelationshipWithFieldTypesFunction;
import com.torneno.recordtypedesigner.functions.test.CreateUnpublishedProcessModel;
import com.torneno.recordtypedesigner.functions.versions.GetCurrentVersionNumber;
import com.torneno.recordtypedesigner.guidance.RecordTypeDesignGuidanceSpringConfig;
import com.torneno.recordtypedesigner.guidance.RecordTypeEventsCfgGuidanceCalculator;
import com.torneno.recordtypedesigner.guidance.RecordTypeGuidanceCalculator;
import com.torneno.recordtypedesigner.guidance.RecordTypeGuidanceProvider;
import com.torneno.recordtypedesigner.monitoring.RecordTypeDesignerMonitoringSpringConfig;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TypeSpringConfig;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imported configuration classes add their beans to the same context, so the factory
 * parameters below can be filled from them or from any other bean in that context. Removing an
 * import can make startup fail if a parameter type no longer has a matching bean.
 */
@Configuration
@Import({CustomFieldQueryConversionSpringConfig.class, DesignGuidanceExpressionSpringConfig.class, ProcessHqRecordSpringConfig.class,
        RecordFunctionsSpringConfig.class, RecordSpringConfig.class, RecordTypeDesignGuidanceSpringConfig.class,
        RecordTypeDesignerMonitoringSpringConfig.class, RecordTypeDesignerTogglesSpringConfig.class, TypeSpringConfig.class,
        UserFiltersSpringConfig.class, VisitorFunctionHelpersSpringConfig.class, DtoToRecordSourceFunctionSpringConfig.class})
public class RecordTypeDesignerSpringConfig {

  // The bean is named after this method, not the class. Injection elsewhere in this class still
  // works because parameters are matched by type when only one candidate exists.
  @Bean
  public GetRecordFieldPickerChoices getRecordFieldPickerChoicesFunction(RecordFieldPickerChoicesGenerator recordFieldPickerChoicesGenerator,
      TypeService typeService, RecordTypeFactory recordTypeFactory) {
    // This single instance serves two roles: it is registered directly in the function map, and it
    // is also injected into the grouped dropdown choices function.
    return new GetRecordFieldPickerChoices(recordFieldPickerChoicesGenerator, typeService, recordTypeFactory);
  }

  // Shared by the grouped dropdown choices function and both group dropdown update functions. As a
  // singleton it must not hold per-call state that those users would see.
  @Bean
  public GroupedDropdownChoiceFactory getGroupDropdownNodeFactory() {
    // Takes no dependencies, so it can be created before any of its three consumers.
    return new GroupedDropdownChoiceFactory();
  }

  // Depends on the picker-choices bean above, so Spring builds that bean first.
  @Bean
  public GetGroupDropdownRecordChoices getGroupDropdownRecordChoices(GroupedDropdownChoiceFactory groupedDropdownChoiceFactory,
      GetRecordFieldPickerChoices getRecordFieldPickerChoicesFunction) {
    // Constructor order is the factory, then the picker-choices function, matching the parameter
    // order.
    return new GetGroupDropdownRecordChoices(groupedDropdownChoiceFactory, getRecordFieldPickerChoicesFunction);
  }

  // Has no injected services, so its behaviour cannot depend on other beans in the context.
  @Bean
  public GetSelectedFieldsFromChoices getSelectedFieldsFromChoices() {
    // Created with the no-argument constructor; it is registered in the function map under its
    // FN_ID.
    return new GetSelectedFieldsFromChoices();
  }

  // The method name differs from the class name, so the bean's name is the method name. The
  // function map receives it through a parameter with that same name.
  @Bean
  public UpdateGroupDropdownChoiceCustomAttributesFunction updateCustomAttributeGroupDropdownChoicesFunction(
      GroupedDropdownChoiceFactory groupedDropdownChoiceFactory, TypeService typeService, RecordTypeFactory recordTypeFactory) {
    // Gets the same GroupedDropdownChoiceFactory instance as the other group dropdown functions,
    // plus type and record-type lookups.
    return new UpdateGroupDropdownChoiceCustomAttributesFunction(groupedDropdownChoiceFactory, typeService, recordTypeFactory);
  }

  // Needs only the shared dropdown choice factory, unlike the custom-attribute variant, which also
  // takes TypeService and RecordTypeFactory.
  @Bean
  public UpdateGroupDropdownChoiceLabelsFunction updateAttributeNamesOfGroupDropdownChoicesFunction(
      GroupedDropdownChoiceFactory groupedDropdownChoiceFactory) {
    // The constructor receives just the factory.
    return new UpdateGroupDropdownChoiceLabelsFunction(groupedDropdownChoiceFactory);
  }

  // Built without dependencies and then registered in the function map.
  @Bean
  public VerifyRecordTitleExpression verifyRecordTitleExpression() {
    // A plain instance; any services it needs must come from somewhere other than this
    // constructor.
    return new VerifyRecordTitleExpression();
  }

  // Receives FeatureToggleClient, so its output may depend on toggle state at call time rather
  // than on wiring alone.
  @Bean
  public GetSuggestedRelationshipsFunction getSuggestedRelationshipsFunction(RecordRelationshipCfgService recordRelationshipCfgService,
      RecordRelationshipCfgToDtoConverter recordRelationshipCfgToDtoConverter, RecordTypeDefinitionService recordTypeDefinitionService,
      TypeService typeService, RecordTypeFactory recordTypeFactory, FeatureToggleClient featureToggleClient) {
    // The arguments are passed in the same order as the parameters; a constructor change must keep
    // these aligned by type.
    return new GetSuggestedRelationshipsFunction(recordRelationshipCfgService, recordRelationshipCfgToDtoConverter, recordTypeDefinitionService,
        typeService, recordTypeFactory, featureToggleClient);
  }

  // Takes a ServiceContextProvider alongside the relationship configuration services, giving the
  // function access to a service context when it runs.
  @Bean
  public GetRelationshipsWithTargetRecordTypeFunction getRelationshipsWithTargetRecordTypeFunction(
      RecordRelationshipCfgService recordRelationshipCfgService, RecordRelationshipCfgToDtoConverter recordRelationshipCfgToDtoConverter,
      RecordTypeDefinitionService recordTypeDefinitionService, ServiceContextProvider serviceContextProvider) {
    // The relationship config service and its DTO converter are the same singletons injected into
    // the suggested-relationships function.
    return new GetRelationshipsWithTargetRecordTypeFunction(recordRelationshipCfgService, recordRelationshipCfgToDtoConverter,
        recordTypeDefinitionService, serviceContextProvider);
  }

  // The bean name differs from the class name; the function map still finds it by type, through a
  // parameter with a different name.
  @Bean
  public GetTargetFieldInfoFromRelationshipPathFunction getRlsSelectedPickerTokenFromTargetFieldPathFunction(
      RecordTypeFactory recordTypeFactory, TypeService typeService,
      GetFieldLabelFromRelationshipPathHelper getFieldLabelFromRelationshipPathHelper) {
    // The arguments are the record type factory, TypeService and the label helper, in the
    // constructor's order.
    return new GetTargetFieldInfoFromRelationshipPathFunction(recordTypeFactory, typeService, getFieldLabelFromRelationshipPathHelper);
  }

  // Injects DataStewardAccessValidator, which makes access checks part of what this function
  // depends on.
  @Bean
  public RecordTypeHasReachableRelationshipWithFieldTypesFunction recordTypeHasReachableRelationshipFunction(
      RecordTypeFactory recordTypeFactory, RelationshipServiceFactory relationshipServiceFactory,
      RecordTypeDefinitionService recordTypeDefinitionService, DataStewardAccessValidator dataStewardAccessValidator) {
    // Uses RelationshipServiceFactory, while TargetRecordTypeHasSecurity uses the distinct
    // RecordRelationshipServiceFactory type.
    return new RecordTypeHasReachableRelationshipWithFieldTypesFunction(recordTypeFactory, relationshipServiceFactory,
        recordTypeDefinitionService, dataStewardAccessValidator);
  }

  // No constructor dependencies; the bean name ends in Function even though the class name does
  // not.
  @Bean
  public IsNonsyncedRecordFieldValid isNonsyncedRecordFieldValidFunction() {
    // Registered in the function map through a parameter of the same name.
    return new IsNonsyncedRecordFieldValid();
  }

  // Needs only the relationship configuration service.
  @Bean
  public GetTargetRecordTypeUuidsFromRelationshipUuidsFunction getTargetRecordTypeUuidsFromRelationshipUuidsFunction(
      RecordRelationshipCfgService recordRelationshipCfgService) {
    // In the function map it is entered through a parameter whose name drops the Function suffix;
    // matching is by type.
    return new GetTargetRecordTypeUuidsFromRelationshipUuidsFunction(recordRelationshipCfgService);
  }

  // Draws on the widest mix of services among these functions: definitions, record type factory,
  // types, process HQ record types and field security.
  @Bean
  public SearchRecordFields searchRecordFields(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory,
      TypeService typeService, ProcessHqRecordTypeService processHqRecordTypeService,
      FieldSecurityServiceFactory fieldSecurityServiceFactory) {
    // The constructor order matches the parameter order exactly.
    return new SearchRecordFields(recordTypeDefinitionService, recordTypeFactory, typeService, processHqRecordTypeService,
        fieldSecurityServiceFactory);
  }

  // Shares DependencyTypeExtractor with WriteSecurityConstantsToAds, so both see the same
  // extractor instance.
  @Bean
  public GetSecurityDependencyUuidsByTypeFunction getSecurityDependencyUuidsByTypeFunction(
      DependencyTypeExtractor dependencyTypeExtractor, TypeService typeService) {
    // Built from the extractor and TypeService.
    return new GetSecurityDependencyUuidsByTypeFunction(dependencyTypeExtractor, typeService);
  }

  // One validator instance backs both the multi-field and the single-field name checks, so both
  // checks apply the same rules.
  @Bean
  public RecordFieldNameValidator recordFieldNameValidator() {
    // Has no dependencies and is created once for the context.
    return new RecordFieldNameValidator();
  }

  // Receives the shared validator from the bean method above.
  @Bean
  public ValidateRecordFieldNames validateRecordFieldNames(RecordFieldNameValidator recordFieldNameValidator) {
    // Wraps the validator so it can be called as an expression function.
    return new ValidateRecordFieldNames(recordFieldNameValidator);
  }

  // The bean name is validateCustomFieldName, but the function map takes it through a parameter
  // called validateSingleFieldName, which resolves by type.
  @Bean
  public ValidateSingleFieldName validateCustomFieldName(RecordFieldNameValidator recordFieldNameValidator) {
    // Uses the same validator instance as ValidateRecordFieldNames.
    return new ValidateSingleFieldName(recordFieldNameValidator);
  }

  // No dependencies are injected.
  @Bean
  public GetPrimaryTimeZone getPrimaryTimeZone() {
    // Registered in the function map under GetPrimaryTimeZone.FN_ID.
    return new GetPrimaryTimeZone();
  }

  // Shares ReplicaLoadEventService with WaitForRecordTypeSyncToFinish, so both read sync state
  // from one service instance.
  @Bean
  public GetRecordTypeSyncStatus getRecordTypeSyncStatus(ReplicaLoadEventService replicaLoadEventService) {
    // Built from the replica load event service.
    return new GetRecordTypeSyncStatus(replicaLoadEventService);
  }

  // Depends on the same ReplicaLoadEventService bean as the sync status function.
  @Bean
  public WaitForRecordTypeSyncToFinish waitForRecordTypeSyncToFinish(ReplicaLoadEventService replicaLoadEventService) {
    // Its constructor takes only the load event service.
    return new WaitForRecordTypeSyncToFinish(replicaLoadEventService);
  }

  // Reads its limit from the SyncConfig bean, the same config that feeds the custom field limit
  // function.
  @Bean
  public GetSyncedRecordsColumnLimit getSyncedRecordsColumnLimit(SyncConfig syncConfig) {
    // The limit value comes from SyncConfig rather than from a constant in this class.
    return new GetSyncedRecordsColumnLimit(syncConfig);
  }

  // Package-private like titleizeRecordTypeAndField; Spring still registers non-private bean
  // methods of a configuration class.
  @Bean
  GetSyncedRecordsCustomFieldLimit getSyncedRecordsCustomFieldLimit(SyncConfig syncConfig) {
    // Uses the same SyncConfig instance as the column limit function.
    return new GetSyncedRecordsCustomFieldLimit(syncConfig);
  }

  // SyncedRecordTypeValidationSupplier supplies the validation that this function uses to report
  // mismatches.
  @Bean
  public GetSourceFieldMismatches getSourceFieldMismatches(RecordTypeFactory recordTypeFactory, TypeService typeService,
      SyncedRecordTypeValidationSupplier syncedRecordTypeValidationSupplier) {
    // The constructor order is the record type factory, TypeService, then the validation supplier.
    return new GetSourceFieldMismatches(recordTypeFactory, typeService, syncedRecordTypeValidationSupplier);
  }

  // Needs only TypeService.
  @Bean
  public GetRecordFieldDifferenceCounts getRecordFieldDifferenceCounts(TypeService typeService) {
    // Registered in the function map under its FN_ID.
    return new GetRecordFieldDifferenceCounts(typeService);
  }

  // This bean is created here but is not one of the entries that
  // recordTypeDesignerFunctionSupplier places in its map.
  @Bean
  public GetDisplayStringForLiteralObjectReferenceString getDisplayStringForLiteralObjectReferenceString() {
    // The class comes from the core records function package, not this module's functions package.
    return new GetDisplayStringForLiteralObjectReferenceString();
  }

  // The bean name titleizeRecordTypeAndField differs from the parameter name
  // recordTypeTitleizeNameFunction in the supplier; injection works by type while only one
  // TitleizeName bean exists.
  @Bean
  TitleizeName titleizeRecordTypeAndField() {
    // Has no dependencies.
    return new TitleizeName();
  }

  // Has no dependencies.
  @Bean
  public ConvertFieldReferenceKeysToNameKeys convertFieldReferenceKeysToNameKeys() {
    // Registered in the function map under its FN_ID.
    return new ConvertFieldReferenceKeysToNameKeys();
  }

  // Uses RecordReplicaConfigurationComparator together with record type and type lookups.
  @Bean
  public IsReplicaSchemaCurrentFunction isReplicaSchemaCurrentFunction(RecordReplicaConfigurationComparator recordReplicaConfigurationComparator,
      RecordTypeFactory recordTypeFactory, TypeService typeService) {
    // The comparator comes first in the constructor, unlike the parameter order of most other
    // beans here.
    return new IsReplicaSchemaCurrentFunction(recordReplicaConfigurationComparator, recordTypeFactory, typeService);
  }

  // The generic parameter TypedValue is part of the match, so Spring looks for a
  // QueryCdtToBeanConverter bean declared for TypedValue.
  @Bean
  public ConvertDefaultFiltersToExpression convertDefaultFiltersToExpression(QueryCdtToBeanConverter<TypedValue> queryCdtToBeanConverter,
      TypeService typeService) {
    // Built from the converter and TypeService.
    return new ConvertDefaultFiltersToExpression(queryCdtToBeanConverter, typeService);
  }

  // Takes RecordRelationshipServiceFactory and RecordTypeResolverProvider, which no other bean in
  // this class uses.
  @Bean
  public TargetRecordTypeHasSecurity targetRecordTypeHasSecurity(RecordRelationshipServiceFactory recordRelationshipServiceFactory,
      TypeService typeService, RecordTypeFactory recordTypeFactory, RecordTypeResolverProvider recordTypeResolverProvider) {
    // The arguments match the parameter order.
    return new TargetRecordTypeHasSecurity(recordRelationshipServiceFactory, typeService, recordTypeFactory, recordTypeResolverProvider);
  }

  // Needs only RecordTypeDefinitionService.
  @Bean
  public GetCurrentVersionNumber getCurrentVersionNumber(RecordTypeDefinitionService recordTypeDefinitionService) {
    // Registered in the function map under its FN_ID.
    return new GetCurrentVersionNumber(recordTypeDefinitionService);
  }

  // The constant service and group resolver come from the record-level security services. The
  // extractor is shared with the security dependency UUID function.
  @Bean
  public WriteSecurityConstantsToAds writeSecurityConstantsToAds(TypeService typeService, RecordLevelSecurityConstantService constantService,
      DependencyTypeExtractor dependencyTypeExtractor, RecordLevelSecurityGroupResolver securityGroupResolver) {
    // The constructor order is TypeService, constant service, extractor, then group resolver.
    return new WriteSecurityConstantsToAds(typeService, constantService, dependencyTypeExtractor, securityGroupResolver);
  }

  // The qualifier selects the bean named recordTypeUniqueUrlSupplier, so the match does not rely
  // on the Supplier<String> type alone. Renaming that bean breaks this injection.
  @Bean
  public GetUniqueUrlStub getUniqueUrlStub(RecordTypeValidator recordTypeValidator,
      @Qualifier("recordTypeUniqueUrlSupplier") Supplier<String> recordTypeUniqueUrlSupplier) {
    // The supplier is passed as is, so each call to the function can draw a fresh value from it.
    return new GetUniqueUrlStub(recordTypeValidator, recordTypeUniqueUrlSupplier);
  }

  // Depends on ProcessDesignService.
  @Bean
  public CreateUnpublishedProcessModel createUnpublishedProcessModel(ProcessDesignService processDesignService) {
    // Registered in the function map like the production functions.
    return new CreateUnpublishedProcessModel(processDesignService);
  }

  // Needs only a ServiceContextProvider.
  @Bean
  public EvaluateTransformationExpression evaluateTransformationExpression(ServiceContextProvider serviceContextProvider) {
    // Registered in the function map under its FN_ID.
    return new EvaluateTransformationExpression(serviceContextProvider);
  }

  // Has no dependencies.
  @Bean
  public GetExpressionRuleObjectCountThreshold getExpressionRuleObjectCountThreshold() {
    // Registered in the function map under its FN_ID.
    return new GetExpressionRuleObjectCountThreshold();
  }

  // Has no dependencies.
  @Bean
  public ParseBinnedCustomFieldFunction parseBinnedCustomFieldFunction() {
    // Registered in the function map under its FN_ID.
    return new ParseBinnedCustomFieldFunction();
  }

  // Unlike the binned parser, this parser receives FeatureToggleClient, so its parsing may vary
  // with toggle state.
  @Bean
  public ParseFindAndReplaceCustomFieldFunction parseFindAndReplaceCustomFieldFunction(FeatureToggleClient featureToggleClient) {
    // Built from the feature toggle client alone.
    return new ParseFindAndReplaceCustomFieldFunction(featureToggleClient);
  }

  // Every function injected here is placed in the map below exactly once. GetRecordFieldFunction
  // is not created in this class, so Spring has to find it among the context's other beans. To add
  // a function, add both a parameter and a put call.
  @Bean
  public FunctionSupplier recordTypeDesignerFunctionSupplier(GetRecordFieldFunction getRecordFieldFunction,
      GetSuggestedRelationshipsFunction getSuggestedRelationshipsFunction,
      GetRelationshipsWithTargetRecordTypeFunction getRelationshipsWithTargetRecordTypeFunction,
      GetTargetFieldInfoFromRelationshipPathFunction getTargetFieldInfoFromRelationshipPathFunction,
      IsNonsyncedRecordFieldValid isNonsyncedRecordFieldValidFunction, SearchRecordFields searchRecordFields,
      GetSecurityDependencyUuidsByTypeFunction getSecurityDependencyUuidsByTypeFunction, ValidateRecordFieldNames validateRecordFieldNames,
      ValidateSingleFieldName validateSingleFieldName, GetPrimaryTimeZone getPrimaryTimeZone,
      GetRecordTypeSyncStatus getRecordTypeSyncStatus, WaitForRecordTypeSyncToFinish waitForRecordTypeSyncToFinish,
      GetSyncedRecordsColumnLimit getSyncedRecordsColumnLimit, GetSyncedRecordsCustomFieldLimit getSyncedRecordsCustomFieldLimit,
      GetSourceFieldMismatches getSourceFieldMismatches, GetRecordFieldDifferenceCounts getRecordFieldDifferenceCounts,
      TitleizeName recordTypeTitleizeNameFunction, GetRecordFieldPickerChoices getRecordFieldPickerChoices,
      ConvertFieldReferenceKeysToNameKeys convertFieldReferenceKeysToNameKeys,
      RecordTypeHasReachableRelationshipWithFieldTypesFunction recordTypeHasReachableRelationshipWithFieldTypesFunction,
      IsReplicaSchemaCurrentFunction isReplicaSchemaCurrentFunction, VerifyRecordTitleExpression verifyRecordTitleExpression,
      ConvertDefaultFiltersToExpression convertDefaultFiltersToExpression, TargetRecordTypeHasSecurity targetRecordTypeHasSecurity,
      GetCurrentVersionNumber getCurrentVersionNumber, GetUniqueUrlStub getUniqueUrlStub,
      CreateUnpublishedProcessModel createUnpublishedProcessModel, EvaluateTransformationExpression evaluateTransformationExpression,
      GetExpressionRuleObjectCountThreshold getExpressionRuleObjectCountThreshold,
      ParseBinnedCustomFieldFunction parseBinnedCustomFieldFunction,
      GetTargetRecordTypeUuidsFromRelationshipUuidsFunction getTargetRecordTypeUuidsFromRelationshipUuids,
      ParseFindAndReplaceCustomFieldFunction parseFindAndReplaceCustomFieldFunction, GetGroupDropdownRecordChoices getGroupDropdownRecordChoices,
      GetSelectedFieldsFromChoices getSelectedFieldsFromChoices,
      UpdateGroupDropdownChoiceCustomAttributesFunction updateCustomAttributeGroupDropdownChoicesFunction,
      UpdateGroupDropdownChoiceLabelsFunction updateAttributeNamesOfGroupDropdownChoicesFunction) {
    // Each value is keyed by its class's FN_ID. Guava's ImmutableMap builder rejects null keys and
    // values, and build() throws if two entries share a key, so a repeated FN_ID stops context
    // startup. The map keeps insertion order.
    ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder().put(GetRecordFieldFunction.FN_ID, getRecordFieldFunction)
        .put(GetSuggestedRelationshipsFunction.FN_ID, getSuggestedRelationshipsFunction)
        .put(GetRelationshipsWithTargetRecordTypeFunction.FN_ID, getRelationshipsWithTargetRecordTypeFunction)
        .put(GetTargetFieldInfoFromRelationshipPathFunction.FN_ID, getTargetFieldInfoFromRelationshipPathFunction)
        .put(IsNonsyncedRecordFieldValid.FN_ID, isNonsyncedRecordFieldValidFunction).put(SearchRecordFields.FN_ID, searchRecordFields)
        .put(GetSecurityDependencyUuidsByTypeFunction.FN_ID, getSecurityDependencyUuidsByTypeFunction)
        .put(ValidateRecordFieldNames.FN_ID, validateRecordFieldNames).put(ValidateSingleFieldName.FN_ID, validateSingleFieldName)
        .put(GetPrimaryTimeZone.FN_ID, getPrimaryTimeZone).put(GetRecordTypeSyncStatus.FN_ID, getRecordTypeSyncStatus)
        .put(WaitForRecordTypeSyncToFinish.FN_ID, waitForRecordTypeSyncToFinish)
        .put(GetSyncedRecordsColumnLimit.FN_ID, getSyncedRecordsColumnLimit)
        .put(GetSyncedRecordsCustomFieldLimit.FN_ID, getSyncedRecordsCustomFieldLimit)
        .put(GetSourceFieldMismatches.FN_ID, getSourceFieldMismatches)
        .put(GetRecordFieldDifferenceCounts.FN_ID, getRecordFieldDifferenceCounts).put(TitleizeName.FN_ID, recordTypeTitleizeNameFunction)
        .put(GetRecordFieldPickerChoices.FN_ID, getRecordFieldPickerChoices)
        .put(ConvertFieldReferenceKeysToNameKeys.FN_ID, convertFieldReferenceKeysToNameKeys)
        .put(RecordTypeHasReachableRelationshipWithFieldTypesFunction.FN_ID, recordTypeHasReachableRelationshipWithFieldTypesFunction)
        .put(IsReplicaSchemaCurrentFunction.FN_ID, isReplicaSchemaCurrentFunction)
        .put(VerifyRecordTitleExpression.FN_ID, verifyRecordTitleExpression)
        .put(ConvertDefaultFiltersToExpression.FN_ID, convertDefaultFiltersToExpression)
        .put(TargetRecordTypeHasSecurity.FN_ID, targetRecordTypeHasSecurity).put(GetCurrentVersionNumber.FN_ID, getCurrentVersionNumber)
        .put(GetUniqueUrlStub.FN_ID, getUniqueUrlStub).put(CreateUnpublishedProcessModel.FN_ID, createUnpublishedProcessModel)
        .put(EvaluateTransformationExpression.FN_ID, evaluateTransformationExpression)
        .put(GetExpressionRuleObjectCountThreshold.FN_ID, getExpressionRuleObjectCountThreshold)
        .put(ParseBinnedCustomFieldFunction.FN_ID, parseBinnedCustomFieldFunction)
        .put(GetTargetRecordTypeUuidsFromRelationshipUuidsFunction.FN_ID, getTargetRecordTypeUuidsFromRelationshipUuids)
        .put(ParseFindAndReplaceCustomFieldFunction.FN_ID, parseFindAndReplaceCustomFieldFunction)
        .put(GetGroupDropdownRecordChoices.FN_ID, getGroupDropdownRecordChoices)
        .put(GetSelectedFieldsFromChoices.FN_ID, getSelectedFieldsFromChoices)
        .put(UpdateGroupDropdownChoiceCustomAttributesFunction.FN_ID, updateCustomAttributeGroupDropdownChoicesFunction)
        .put(UpdateGroupDropdownChoiceLabelsFunction.FN_ID, updateAttributeNamesOfGroupDropdownChoicesFunction).build();
    // The supplier gets the finished immutable map, so its set of functions is fixed once the bean
    // is created.
    return new FunctionSupplier(fns);
  }

  // Special functions are registered as factories, not Spring beans, so no dependencies are
  // injected into them here.
  @Bean
  public SpecialFunctionSupplier recordTypeDesignerSpecialFunctions() {
    // Each factory comes from a static getSpecialFactory call keyed by the class's FN_ID. As in
    // the function map, a duplicate id makes build() throw.
    ImmutableMap<Id, SpecialFactory> functions = ImmutableMap.<Id, SpecialFactory>builder()
        .put(RtdPostProcessMetricsFn.FN_ID, RtdPostProcessMetricsFn.getSpecialFactory())
        .put(RunAsUserFunction.FN_ID, RunAsUserFunction.getSpecialFactory()).build();
    // Holds the two special-function factories.
    return new SpecialFunctionSupplier(functions);
  }

  // The List parameter makes Spring collect every RecordTypeGuidanceProvider bean in the context.
  // Declaring a new provider bean therefore adds it here without any change to this method.
  @Bean
  public RecordTypeGuidanceCalculator recordTypeInvalidFieldReferenceGuidanceCalculator(
      DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator, RecordTypeEventsCfgGuidanceCalculator eventsCfgGuidanceCalculator,
      ServiceContextProvider serviceContextProvider, FeatureToggleClient featureToggleClient, RecordTypeFactory recordTypeFactory,
      SpringSecurityContext springSecurityContext, List<RecordTypeGuidanceProvider> recordTypeGuidanceProviders) {
    // The constructor takes ServiceContextProvider first and then the expression calculator, a
    // different order from the method parameters. Arguments must follow the constructor signature.
    return new RecordTypeGuidanceCalculator(serviceContextProvider, designGuidanceExpressionCalculator, eventsCfgGuidanceCalculator,
        featureToggleClient, recordTypeFactory, springSecurityContext, recordTypeGuidanceProviders);
  }

  // Converts record type DTOs using the record type factory and the definition service.
  @Bean
  public RecordTypeDtoToJavaBeanConverter recordTypeDtoToJavaBeanConverter(RecordTypeFactory recordTypeFactory,
      RecordTypeDefinitionService recordTypeDefinitionService) {
    // Its arguments are the factory, then the definition service, as the constructor expects.
    return new RecordTypeDtoToJavaBeanConverter(recordTypeFactory, recordTypeDefinitionService);
  }
}
