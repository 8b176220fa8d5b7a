/*
 * Registers the record type designer's source-related expression functions as Spring beans and
 * gathers all of them into one FunctionSupplier keyed by each function's FN_ID. Spring fills each
 * bean method's parameters by type from the application context, which includes beans from the
 * nine imported configurations. The two privilege checkers are built here and shared as
 * singletons. Functions backed by the connector factory take the source checker, while the three
 * data-reading functions take the preview checker. The supplier bean at the end is the only place
 * where functions are tied to their ids.
 */
package com.torneno.recordtypedesigner;

import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.connectedsystems.ConnectedSystemServiceSpringConfig;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.datasources.AppianDataSourcesFunctionsSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.objecttemplates.ObjectTemplatesInAeSpringConfig;
import com.torneno.objecttemplates.templaterecipehelper.datatype.DatabaseSchemaAnalyzer;
import com.torneno.record.DtoToRecordSourceFunction;
import com.torneno.record.RecordSpringConfig;
import com.torneno.record.RuntimeRecordsSpringConfig;
import com.torneno.record.customfields.CustomFieldEvaluatorFactory;
import com.torneno.record.customfields.CustomFieldSpringConfig;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordLevelSecurityImpactAnalyzer;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.SyncedRecordTypeValidationSupplier;
import com.torneno.record.sources.ProvidesRecordSourceFilterEvalContext;
import com.torneno.record.sources.RecordFieldTypeMapper;
import com.torneno.record.sources.RecordSourceSpringConfig;
import com.torneno.record.sources.SourceDisplayNameSupplierFactory;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.schema.SourceField;
import com.torneno.record.sources.schema.SourceTable;
import com.torneno.record.sources.systemconnector.SourceDataReaderFactory;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.record.sources.systemconnector.SystemConnectorSpringConfig;
import com.torneno.record.sources.urn.SourceTableUrnGenerator;
import com.torneno.record.sources.urn.SourceTableUrnParser;
import com.torneno.recordtypedesigner.functions.GetDefaultSortFieldName;
import com.torneno.recordtypedesigner.functions.GetImpactedSecurityCfgsForRecordField;
import com.torneno.recordtypedesigner.functions.GetInterchangeableTypes;
import com.torneno.recordtypedesigner.functions.GetPathsFromSourceUuid;
import com.torneno.recordtypedesigner.functions.GetRecordSourceDataByIdentifier;
import com.torneno.recordtypedesigner.functions.GetRecordSourceDataPreview;
import com.torneno.recordtypedesigner.functions.GetRecordSourceDataPreviewWithPagination;
import com.torneno.recordtypedesigner.functions.GetRelationshipTargetFieldUuid;
import com.torneno.recordtypedesigner.functions.GetSourceDisplayInfo;
import com.torneno.recordtypedesigner.functions.GetSourceUuid;
import com.torneno.recordtypedesigner.functions.IsTransformationRecordType;
import com.torneno.recordtypedesigner.functions.RecordTypePreviewPrivilegeChecker;
import com.torneno.recordtypedesigner.functions.RecordTypeSourcePrivilegeChecker;
import com.torneno.recordtypedesigner.functions.systemconnector.DoesTableExistInRdbmsDataSource;
import com.torneno.recordtypedesigner.functions.systemconnector.GetFieldsForSourceTable;
import com.torneno.recordtypedesigner.functions.systemconnector.GetNumRowsForSourceTable;
import com.torneno.recordtypedesigner.functions.systemconnector.GetRecordIdGenerators;
import com.torneno.recordtypedesigner.functions.systemconnector.GetSourceTables;
import com.torneno.recordtypedesigner.functions.systemconnector.SupportsRecordIdGeneration;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.TypeSpringConfig;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Each bean arrives as a method parameter rather than through a direct call to another bean
 * method. As a result, every function that needs a checker or parser receives the same singleton
 * instance from the context.
 */
@Configuration
@Import({
    AppianDataSourcesFunctionsSpringConfig.class,
    ConnectedSystemServiceSpringConfig.class,
    CustomFieldSpringConfig.class,
    RuntimeRecordsSpringConfig.class,
    RecordSourceSpringConfig.class,
    RecordSpringConfig.class,
    ObjectTemplatesInAeSpringConfig.class,
    SystemConnectorSpringConfig.class,
    TypeSpringConfig.class
})
public class RecordTypeDesignerSourcesSpringConfig {

    // Record id generation support and the id generator list are built from the same three
    // collaborators: a connector factory with wildcard generic types, the URN parser and the
    // source privilege checker.
    @Bean
    public SupportsRecordIdGeneration supportsRecordIdGeneration(
        SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory, SourceTableUrnParser sourceTableUrnParser,
        RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker) {

        return new SupportsRecordIdGeneration(sourceSystemConnectorFactory, sourceTableUrnParser,
            recordTypeSourcePrivilegeChecker);
    }

    @Bean
    public GetRecordIdGenerators getRecordIdGenerators(
        SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory, SourceTableUrnParser sourceTableUrnParser,
        RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker) {

        return new GetRecordIdGenerators(sourceSystemConnectorFactory, sourceTableUrnParser,
            recordTypeSourcePrivilegeChecker);
    }

    // Unlike the other connector-backed functions, this one needs the factory typed to SourceTable
    // and SourceField and takes no URN parser. Its bean name is getTablesForDataSource, because
    // Spring names a bean after its method and not its class.
    @Bean
    public GetSourceTables getTablesForDataSource(
        SourceSystemConnectorFactory<SourceTable, SourceField> sourceSystemConnectorFactory,
        RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker) {

        return new GetSourceTables(sourceSystemConnectorFactory, recordTypeSourcePrivilegeChecker);
    }

    // The preview checker uses the URN parser and the record type definition service on top of the
    // connected system service. The source checker in the next bean uses the connected system
    // service alone.
    @Bean
    public RecordTypePreviewPrivilegeChecker recordTypePreviewPrivilegeChecker(
        SourceTableUrnParser sourceTableUrnParser,
        RecordTypeDefinitionService recordTypeDefinitionService,
        ConnectedSystemService connectedSystemService
    ) {
        return new RecordTypePreviewPrivilegeChecker(sourceTableUrnParser, recordTypeDefinitionService, connectedSystemService);
    }

    @Bean
    public RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker(
        ConnectedSystemService connectedSystemService
    ) {
        return new RecordTypeSourcePrivilegeChecker(connectedSystemService);
    }

    // Each of the three data-reading functions gets its own new DtoToRecordSourceCfgFunction over
    // the shared TypeService instead of a context bean, so those converters are neither shared nor
    // visible to other beans. The same four collaborators go to all three constructors in the same
    // order.
    @Bean
    public GetRecordSourceDataPreview getSourceDataForPreview(
        CustomFieldEvaluatorFactory customFieldEvaluatorFactory,
        TypeService typeService,
        SourceDataReaderFactory sourceDataReaderFactory,
        RecordTypePreviewPrivilegeChecker recordTypePreviewPrivilegeChecker) {

        return new GetRecordSourceDataPreview(new DtoToRecordSourceCfgFunction(typeService),
            sourceDataReaderFactory, recordTypePreviewPrivilegeChecker, customFieldEvaluatorFactory);
    }

    // This bean is named getRecordSourceDataPreviewWithPage, while the supplier parameter that
    // receives it has a different name. That still works because Spring matches the parameter by
    // type, and only one bean of this type exists.
    @Bean
    public GetRecordSourceDataPreviewWithPagination getRecordSourceDataPreviewWithPage(
        CustomFieldEvaluatorFactory customFieldEvaluatorFactory,
        TypeService typeService,
        SourceDataReaderFactory sourceDataReaderFactory,
        RecordTypePreviewPrivilegeChecker recordTypePreviewPrivilegeChecker) {

        return new GetRecordSourceDataPreviewWithPagination(new DtoToRecordSourceCfgFunction(typeService),
            sourceDataReaderFactory, recordTypePreviewPrivilegeChecker, customFieldEvaluatorFactory);
    }

    @Bean
    public GetRecordSourceDataByIdentifier getRecordSourceDataByIdentifier(
        CustomFieldEvaluatorFactory customFieldEvaluatorFactory,
        TypeService typeService,
        SourceDataReaderFactory sourceDataReaderFactory,
        RecordTypePreviewPrivilegeChecker recordTypePreviewPrivilegeChecker) {

        return new GetRecordSourceDataByIdentifier(new DtoToRecordSourceCfgFunction(typeService),
            sourceDataReaderFactory, recordTypePreviewPrivilegeChecker, customFieldEvaluatorFactory);
    }

    @Bean
    public GetFieldsForSourceTable getFieldsForDataSourceTable(
        SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory,
        SourceTableUrnParser sourceTableUrnParser,
        RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker) {

        return new GetFieldsForSourceTable(sourceSystemConnectorFactory, sourceTableUrnParser, recordTypeSourcePrivilegeChecker);
    }

    // This is the only connector-backed function built without a URN parser or a privilege
    // checker; it receives the connector factory alone.
    @Bean
    public DoesTableExistInRdbmsDataSource doesTableExistInRdbmsDataSource(
        SourceSystemConnectorFactory<?, ?> connectorFactory) {

        return new DoesTableExistInRdbmsDataSource(connectorFactory);
    }

    @Bean
    public GetSourceUuid getSourceUuid(SourceTableUrnGenerator sourceTableUrnGenerator) {

        return new GetSourceUuid(sourceTableUrnGenerator);
    }

    @Bean
    public GetPathsFromSourceUuid getPathsFromSourceUuid(SourceTableUrnParser sourceTableUrnParser) {

        return new GetPathsFromSourceUuid(sourceTableUrnParser);
    }

    // This is the only function here that receives the FeatureToggleClient, alongside the field
    // type mapper and the URN parser.
    @Bean
    public GetInterchangeableTypes getInterchangeableTypes(
        RecordFieldTypeMapper recordFieldTypeMapper, SourceTableUrnParser sourceTableUrnParser,
        FeatureToggleClient featureToggleClient) {

        return new GetInterchangeableTypes(recordFieldTypeMapper, sourceTableUrnParser, featureToggleClient);
    }

    // This function takes the widest set of collaborators of any defined here. Unlike the
    // data-reading functions, it receives the DtoToRecordSourceFunction bean from the context
    // rather than a locally built converter.
    @Bean
    public GetNumRowsForSourceTable getNumRowsForSourceTable(
        SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory,
        SourceTableUrnParser sourceTableUrnParser,
        RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker,
        SyncedRecordTypeValidationSupplier syncedRecordTypeValidationSupplier,
        DtoToRecordSourceFunction dtoToRecordSourceFunction,
        ProvidesRecordSourceFilterEvalContext providesRecordSourceFilterEvalContext,
        RecordTypeFactory recordTypeFactory) {

        return new GetNumRowsForSourceTable(sourceSystemConnectorFactory, sourceTableUrnParser,
            recordTypeSourcePrivilegeChecker, syncedRecordTypeValidationSupplier, dtoToRecordSourceFunction,
            providesRecordSourceFilterEvalContext, recordTypeFactory);
    }

    @Bean
    public GetDefaultSortFieldName getDefaultSortFieldName(TypeService typeService) {
        return new GetDefaultSortFieldName(typeService);
    }

    // Display info draws on six injected collaborators: the type service, the display name
    // supplier factory, the icon and name providers, the service context and the settings
    // provider.
    @Bean
    public GetSourceDisplayInfo getSourceDisplayInfo(
        TypeService typeService,
        SourceDisplayNameSupplierFactory sourceDisplayNameSupplierFactory,
        RecordSourceIconProviderProvider recordSourceIconProviderProvider,
        RecordSourceNameProvider recordSourceNameProvider,
        ServiceContextProvider serviceContextProvider,
        SettingsProvider settingsProvider) {

        return new GetSourceDisplayInfo(typeService, sourceDisplayNameSupplierFactory,
            recordSourceIconProviderProvider, recordSourceNameProvider, serviceContextProvider, settingsProvider);
    }

    // This bean and isTransformationRecordType below each depend only on the same
    // DatabaseSchemaAnalyzer bean.
    @Bean
    public GetRelationshipTargetFieldUuid getRelationshipTargetFieldUuid(DatabaseSchemaAnalyzer databaseSchemaAnalyzer) {
        return new GetRelationshipTargetFieldUuid(databaseSchemaAnalyzer);
    }

    @Bean
    public IsTransformationRecordType isTransformationRecordType(DatabaseSchemaAnalyzer databaseSchemaAnalyzer) {
        return new IsTransformationRecordType(databaseSchemaAnalyzer);
    }

    @Bean
    public GetImpactedSecurityCfgsForRecordField getImpactedSecurityCfgsForRecordField(
        RecordLevelSecurityImpactAnalyzer recordLevelSecurityImpactAnalyzer) {

        return new GetImpactedSecurityCfgsForRecordField(recordLevelSecurityImpactAnalyzer);
    }

    // Takes all seventeen function beans defined above and neither privilege checker. A new
    // function bean becomes reachable through the supplier only once it is added both as a
    // parameter here and as an entry in the map below.
    @Bean
    public FunctionSupplier recordTypeDesignerSourcesFunctionSupplier(
        SupportsRecordIdGeneration supportsRecordIdGeneration,
        GetRecordIdGenerators getRecordIdGenerators,
        GetSourceTables getSourceTables,
        GetFieldsForSourceTable getFieldsForSourceTable,
        DoesTableExistInRdbmsDataSource doesTableExistInRdbmsDataSource,
        GetRecordSourceDataPreview getSourceDataForPreview,
        GetRecordSourceDataPreviewWithPagination getRecordSourceDataPreviewWithPagination,
        GetRecordSourceDataByIdentifier getRecordSourceDataByIdentifier,
        GetSourceUuid getSourceUuid,
        GetPathsFromSourceUuid getPathsFromSourceUuid,
        GetInterchangeableTypes getInterchangeableTypes,
        GetNumRowsForSourceTable getNumRowsForSourceTable,
        GetDefaultSortFieldName getDefaultSortFieldName,
        GetSourceDisplayInfo getSourceDisplayInfo,
        GetRelationshipTargetFieldUuid getRelationshipTargetFieldUuid,
        IsTransformationRecordType isTransformationRecordType,
        GetImpactedSecurityCfgsForRecordField getImpactedSecurityCfgsForRecordField) {

        // Guava's builder keeps insertion order and throws IllegalArgumentException from build()
        // when two entries share a key. Two functions with the same FN_ID would therefore stop
        // this bean from being created, rather than one silently replacing the other. A null id or
        // function is rejected at put.
        ImmutableMap<Id, Function> fns = new ImmutableMap.Builder<Id, Function>()
            .put(SupportsRecordIdGeneration.FN_ID, supportsRecordIdGeneration)
            .put(GetRecordIdGenerators.FN_ID, getRecordIdGenerators)
            .put(GetSourceTables.FN_ID, getSourceTables)
            .put(GetFieldsForSourceTable.FN_ID, getFieldsForSourceTable)
            .put(DoesTableExistInRdbmsDataSource.FN_ID, doesTableExistInRdbmsDataSource)
            .put(GetSourceUuid.FN_ID, getSourceUuid)
            .put(GetPathsFromSourceUuid.FN_ID, getPathsFromSourceUuid)
            .put(GetRecordSourceDataPreview.FN_ID, getSourceDataForPreview)
            .put(GetInterchangeableTypes.FN_ID, getInterchangeableTypes)
            .put(GetNumRowsForSourceTable.FN_ID, getNumRowsForSourceTable)
            .put(GetDefaultSortFieldName.FN_ID, getDefaultSortFieldName)
            .put(GetSourceDisplayInfo.FN_ID, getSourceDisplayInfo)
            .put(GetRelationshipTargetFieldUuid.FN_ID, getRelationshipTargetFieldUuid)
            .put(IsTransformationRecordType.FN_ID, isTransformationRecordType)
            .put(GetImpactedSecurityCfgsForRecordField.FN_ID, getImpactedSecurityCfgsForRecordField)
            .put(GetRecordSourceDataPreviewWithPagination.FN_ID, getRecordSourceDataPreviewWithPagination)
            .put(GetRecordSourceDataByIdentifier.FN_ID, getRecordSourceDataByIdentifier)
            .build();

        // The map handed over is immutable, so its entries cannot be changed after this point.
        return new FunctionSupplier(fns);
    }
}
