/*
 * Computes the design guidance summary for a record type definition from three sources: the
 * expressions stored in the definition, invalid-field locations reported by the injected
 * providers, and the events configuration calculator. getDesignGuidance loads one read-only record
 * type, passes it to each source, and merges their results through RecordTypeGuidanceHelper so
 * that all invalid-field warnings end up as a single entry. Feature toggles are read on every call
 * and decide whether record-field guidance runs and which function ids the expression analysis
 * ignores. When a source fails, the failure is logged and becomes an error flag on the summary;
 * the calculation is not aborted.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.PropertyDescriptorWithUuid;
import com.torneno.designguidance.evaluation.DesignGuidanceCalculator;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.designguidance.evaluation.SummaryStatus;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.designguidance.expression.DesignObjectWithHashableStrings;
import com.torneno.features.FeatureToggleClient;
import com.torneno.ix.Type;
import com.torneno.ix.analysis.ReferencesExtractor;
import com.torneno.ix.binding.Breadcrumb;
import com.torneno.ix.binding.BreadcrumbText;
import com.torneno.ix.binding.ExtractReferencesContext;
import com.torneno.ix.binding.VariableBindings;
import com.torneno.ix.data.ObjectData;
import com.torneno.ix.data.RecordTypeHaul;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeEnabledFeatures;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.fields.DefaultRecordTypeFieldSupplier;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.rules.BreadcrumbTree;
import com.torneno.rules.DesignGuidanceCalculatorUtils;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.value.DesignGuidanceExpression;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class RecordTypeGuidanceCalculator implements DesignGuidanceCalculator<RecordTypeDefinition> {

    // Line number (start line + 1) on which the undocumented-function guidance is filtered out
    private static final long FIRST_LINE_LOCATION = 1;
    /**
     * Prefix that marks a list view template as a record grid. Only templates whose expression
     * starts with this prefix have their first-line undocumented-function guidance removed.
     */
    private static final String RECORD_GRID_FIELD = "a!recordGridField(";
    /**
     * Parameter that the view stub breadcrumb must carry for an expression to count as the default
     * summary view name.
     */
    private static final String SUMMARY_URL_STUB = "summary";
    /**
     * Compared with equals against the whole expression text, so any change to that text,
     * including whitespace, stops the filtering.
     */
    private static final String DEFAULT_SUMMARY_VIEW_NAME_EXPR = "a!rtd_getDefaultSummaryViewName()";

    /**
     * Reported by getVersion, alongside the single key returned by getKeys.
     */
    private static final Long CALCULATOR_VERSION = 8L;
    private static final String RECORD_TYPE_RULE_CALCULATOR = "sysrule.designGuidance.recordType.calculator";
    private static final Logger LOG = Logger.getLogger(RecordTypeGuidanceCalculator.class);

    // Expressions whose first breadcrumb is one of these are skipped
    private static final Set<BreadcrumbText> ignoredBreadcrumbs =
            ImmutableSortedSet.of(
                    BreadcrumbText.xbrListViewSrc,
                    BreadcrumbText.xbrRecordViewSrc);

    // Used to find xbr_dateRangeUserFilter (custom filter)
    private static Id DATE_RANGE_USER_FILTER_ID = new Id(Domain.SYS, "xbr_dateRangeUserFilter");
    //Used to find xbr_freeformTextFilter (custom filter)
    private static Id FREE_FORM_TEXT_FILTER_ID = new Id(Domain.SYS, "xbr_freeformTextFilter");
    // Used to find hideFromMetrics_appian_internal
    private static final Id HIDE_FROM_METRICS_ID = new Id(Domain.SYS, "hideFromMetrics_appian_internal");
    // Used to find relatedRecordSyncFilter
    @VisibleForTesting
    public static final Id RELATED_RECORD_SYNC_FILTER_EXPRESSION = new Id(Domain.SYS, "relatedRecordSyncFilter");
    // Used to find xbr_dropdownUserFilter (custom filter)
    @VisibleForTesting
    public static final Id DROP_DOWN_USER_FILTER_ID = new Id(Domain.SYS, "xbr_dropdownUserFilter");

    /*
     * Key of the guidance that lists unrecognized record field references.
     */
    static final String WARNING_INVALID_FIELD_REFERENCE_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference";

    /*
      Function ids ignored when computing expression guidance. The set including relatedRecordSyncFilter
      is used when related record sync filters are enabled.
     */
    static final ImmutableSet<Id> IDS_TO_IGNORE_WITH_RRSF = ImmutableSet.of(DROP_DOWN_USER_FILTER_ID,
                                                                            FREE_FORM_TEXT_FILTER_ID,
                                                                            DATE_RANGE_USER_FILTER_ID,
                                                                            HIDE_FROM_METRICS_ID,
                                                                            RELATED_RECORD_SYNC_FILTER_EXPRESSION);

    /**
     * Same ids as the set above except relatedRecordSyncFilter. getIdsToIgnore returns this set
     * when the related-record sync filter toggle is off, and that function is then no longer
     * exempt.
     */
    static final ImmutableSet<Id> IDS_TO_IGNORE_WITHOUT_RRSF = ImmutableSet.of(DROP_DOWN_USER_FILTER_ID,
                                                                                FREE_FORM_TEXT_FILTER_ID,
                                                                                DATE_RANGE_USER_FILTER_ID,
                                                                                HIDE_FROM_METRICS_ID);

    /**
     * Joins several locations into one message parameter. RecordTypeGuidanceHelper splits on the
     * same string when it merges, so a location text that contains it comes back as two entries.
     */
    @VisibleForTesting
    static final String LOCATION_DELIMITER = "; ";

    private final ServiceContextProvider serviceContextProvider;
    private final DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator;
    private final RecordTypeEventsCfgGuidanceCalculator eventsCfgGuidanceCalculator;
    private final FeatureToggleClient featureToggleClient;
    private final RecordTypeFactory recordTypeFactory;
    private final SpringSecurityContext springSecurityContext;
    /**
     * Providers are asked in list order. A null answer means the provider found nothing and is
     * skipped.
     */
    private final List<RecordTypeGuidanceProvider> recordTypeGuidanceProviders;

    public RecordTypeGuidanceCalculator(final ServiceContextProvider serviceContextProvider,
                                        final DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator,
                                        final RecordTypeEventsCfgGuidanceCalculator eventsCfgGuidanceCalculator,
                                        final FeatureToggleClient featureToggleClient,
                                        final RecordTypeFactory recordTypeFactory,
                                        final SpringSecurityContext springSecurityContext,
                                        final List<RecordTypeGuidanceProvider> recordTypeGuidanceProviders) {
        this.serviceContextProvider = serviceContextProvider;
        this.designGuidanceExpressionCalculator = designGuidanceExpressionCalculator;
        this.eventsCfgGuidanceCalculator = eventsCfgGuidanceCalculator;
        this.featureToggleClient = featureToggleClient;
        this.recordTypeFactory = recordTypeFactory;
        this.springSecurityContext = springSecurityContext;
        this.recordTypeGuidanceProviders = recordTypeGuidanceProviders;
    }


    @Override
    public DesignGuidanceResultSummary getDesignGuidance(RecordTypeDefinition recordTypeDefinition) {
        // Record types without the field-references feature bit, and all system record types, get
        // an empty summary with no error, and no record type is loaded for them.
        if (!RecordTypeEnabledFeatures.isFeatureEnabled(recordTypeDefinition.getEnabledFeatures(),
                RecordTypeEnabledFeatures.RTD_FIELD_REFERENCES_BITMASK) || recordTypeDefinition.getIsSystem()) {
            return DesignGuidanceResultSummary.buildSummary(DesignGuidanceResultBuilder.emptyDesignGuidanceResult(), false);
        }

        // Loaded once and shared by the expression, invalid-field and events sources, so all three
        // judge the same read-only view.
        final AbstractRecordType recordType = recordTypeFactory.getRecordTypeReadOnly(recordTypeDefinition);
        final DesignGuidanceResultSummary expressionGuidanceSummary = getExpressionGuidance(recordTypeDefinition, recordType);
        final DesignGuidanceResultSummary guidedInvalidFieldsGuidanceSummary = getGuidedInvalidFieldsGuidance(recordType);
        final DesignGuidanceResultSummary recordEventsCfgGuidanceSummary = eventsCfgGuidanceCalculator.getRecordEventsCfgDesignGuidance(recordType);

        // Flattens the three result lists in order (expression, invalid field, events) before
        // merging. The merge drops results that were not found and folds every invalid-field
        // warning into one result, sorted for the session locale.
        final List<DesignGuidanceResult> combinedGuidanceResults = RecordTypeGuidanceHelper.mergeDesignGuidance(
                Stream.of(expressionGuidanceSummary.getDesignGuidanceResults(),
                        guidedInvalidFieldsGuidanceSummary.getDesignGuidanceResults(),
                        recordEventsCfgGuidanceSummary.getDesignGuidanceResults())
                        .flatMap(l -> l.stream())
                        .collect(Collectors.toList()),
                serviceContextProvider.get().getLocale());

        // The error flag is set if any one source reported ERROR. Guidance found by the other
        // sources is still returned with it.
        final boolean hasError = expressionGuidanceSummary.getSummaryStatus() == SummaryStatus.ERROR ||
                guidedInvalidFieldsGuidanceSummary.getSummaryStatus() == SummaryStatus.ERROR ||
                recordEventsCfgGuidanceSummary.getSummaryStatus() == SummaryStatus.ERROR;

        if (!combinedGuidanceResults.isEmpty()) {
            return DesignGuidanceResultSummary.buildSummary(combinedGuidanceResults, hasError);
        }

        // When the merge leaves nothing, an empty result is returned instead of an empty list, and
        // the error flag is kept.
        return DesignGuidanceResultSummary.buildSummary(DesignGuidanceResultBuilder.emptyDesignGuidanceResult(), hasError);
    }

    /**
     * Extracts every expression of the definition together with its breadcrumb path and computes
     * guidance for each one. Results are then grouped by guidance key, and each key carries the
     * breadcrumbs of every expression that raised it.
     */
    private DesignGuidanceResultSummary getExpressionGuidance(RecordTypeDefinition recordTypeDefinition,
                                                              AbstractRecordType recordType) {
        // Wraps the definition as a record type object so the references extractor can walk it.
        // The id, uuid and role map are taken directly from the definition.
        final ObjectData<RecordTypeHaul, Long, String, Object, Object> ixData = new ObjectData<>(Type.RECORD_TYPE,
                recordTypeDefinition.getId(), recordTypeDefinition.getUuid(), AppianTypeLong.RECORD_TYPE_ID,
                recordTypeDefinition, recordTypeDefinition.getRoleMap());

        final ReferencesExtractor expressionsExtractor = ReferencesExtractor.builder()
                .add(ixData)
                .overrideLocale(serviceContextProvider.get().getLocale())
                .build();

        // getExpressions is read only after execute has walked the object. The expressions are
        // then looked up under the definition's uuid, the same uuid the wrapped object was built
        // with.
        expressionsExtractor.execute();
        final ExtractReferencesContext.ExpressionsAccumulator expressions = expressionsExtractor.getExpressions();
        final List<ExtractReferencesContext.ExpressionAndBreadcrumb> expressionAndBreadcrumbsList = expressions.get()
                .get(recordTypeDefinition.getUuid());
        // Keyed by guidance key, so each key holds at most one result no matter how many
        // expressions raise it.
        final HashMap<String, DesignGuidanceResult> allGuidances = new HashMap<>();

        // Set when computing guidance for any expression throws. The loop keeps going, so the
        // other expressions still produce guidance.
        boolean hasParseError = false;
        /*
         *  Maps each guidance key to the breadcrumbs of the expressions that produced it.
         */
        final Map<String, BreadcrumbTree> mapGuidanceKeyToBreadcrumbTree = new HashMap<>();
        for (ExtractReferencesContext.ExpressionAndBreadcrumb expressionBreadcrumb : expressionAndBreadcrumbsList) {
            List<DesignGuidanceExpression> exprGuidances = Collections.emptyList();
            List<Breadcrumb> breadcrumbs = expressionBreadcrumb.getBreadcrumbs().getBreadcrumbList();
            // Expressions whose path begins with a list view source or record view source
            // breadcrumb are skipped completely. They contribute neither guidance nor locations.
            if (breadcrumbs.size() > 0 && ignoredBreadcrumbs.contains(breadcrumbs.get(0).getCrumb())) {
                continue;
            }

            final String retrievedExpr = expressionBreadcrumb.getExpression();
            final VariableBindings variableBindings = expressionBreadcrumb.getVariableBindings();
            // The ids bound at this expression's location are copied into a sorted immutable set
            // and passed to the calculator as the in-scope variables.
            final ImmutableSortedSet<Id> inScopeVariables = ImmutableSortedSet.copyOf(variableBindings.getBindings());

            try {
                // With the record-field guidance toggle on, the record type is handed over under
                // the name recordType; with it off, the design objects are null. The toggle is
                // checked again for every expression.
                final Map<String, Object> designObjects = featureToggleClient.isFeatureEnabled("ae.records-data-sync.record-field-design-guidance") ?
                        Collections.singletonMap("recordType", new RecordTypeDesignObject(recordType, springSecurityContext)) : null;
                exprGuidances = DesignGuidanceCalculatorUtils.computeExprGuidances(retrievedExpr,
                        designGuidanceExpressionCalculator, inScopeVariables, designObjects, getIdsToIgnore());
            } catch (Exception e) {
                // After a failure the guidance list stays empty, so the three steps below add
                // nothing for this expression.
                LOG.error("Unable to compute expression guidance for expression: " + retrievedExpr, e);
                hasParseError = true;
            }

            // Filtering runs before collection, so dropped first-line entries count toward neither
            // the results nor the breadcrumb trees.
            removeFirstLineUndocumentedGuidance(expressionBreadcrumb, exprGuidances);
            DesignGuidanceCalculatorUtils.extractNewExprGuidances(exprGuidances, allGuidances);
            // Adds this expression's breadcrumbs under each guidance key it raised, building up
            // the location list for that key.
            DesignGuidanceCalculatorUtils.collectBreadcrumbTreeForGuidances(exprGuidances,
                    mapGuidanceKeyToBreadcrumbTree, expressionBreadcrumb.getBreadcrumbs());
        }

        // Breadcrumb trees are combined with the results only when some guidance was collected.
        // Otherwise an empty result is returned and the parse error flag is kept.
        if (!allGuidances.isEmpty()) {
            final List<DesignGuidanceResult> guidanceCombined =
                    DesignGuidanceCalculatorUtils.combineGuidanceBreadcrumbsAsMessageParameters(allGuidances,
                            mapGuidanceKeyToBreadcrumbTree, serviceContextProvider);

            return DesignGuidanceResultSummary.buildSummary(guidanceCombined, hasParseError);
        }

        return DesignGuidanceResultSummary.buildSummary(DesignGuidanceResultBuilder.emptyDesignGuidanceResult(), hasParseError);
    }

    @VisibleForTesting
    public ImmutableSet<Id> getIdsToIgnore() {
        // Chooses between two constant sets that differ only in relatedRecordSyncFilter. The
        // toggle is read on every call.
        if (featureToggleClient.isFeatureEnabled("ae.scale-up-sync.relatedRecordSyncFiltersEnabled")) {
            return IDS_TO_IGNORE_WITH_RRSF;
        } else {
            return IDS_TO_IGNORE_WITHOUT_RRSF;
        }
    }

    @Override
    public List<String> getKeys() {
        return Collections.singletonList(RECORD_TYPE_RULE_CALCULATOR);
    }

    @Override
    public Long getVersion() {
        return CALCULATOR_VERSION;
    }

    /**
     * Same type id that getExpressionGuidance uses when it wraps the definition for extraction.
     */
    @Override
    public Long getType() {
        return AppianTypeLong.RECORD_TYPE_ID;
    }

    /*
     * Drops the undocumented-function guidance reported on the first line of record grid list view templates
     * and of the generated default summary view name expression.
     */
    private void removeFirstLineUndocumentedGuidance(final ExtractReferencesContext.ExpressionAndBreadcrumb expressionBreadcrumb,
                                                     final List<DesignGuidanceExpression> exprGuidance) {
        // Requires at least one breadcrumb, because the last one is read without a size check.
        List<Breadcrumb> breadcrumbList = expressionBreadcrumb.getBreadcrumbs().getBreadcrumbList();
        boolean isRecordTypeListViewTemplateExpr = breadcrumbList.get(breadcrumbList.size() - 1).getCrumb()
                                                                  .equals(BreadcrumbText.recordTypeListViewTemplateExpr);
        // Example: a list view template expression that begins exactly with the record grid prefix
        // qualifies. One that begins with a space or with another function does not, because
        // startsWith compares characters exactly.
        boolean shouldFilterGuidance = isRecordTypeListViewTemplateExpr && expressionBreadcrumb.getExpression().startsWith(RECORD_GRID_FIELD);

        // Comparing on BreadcrumbText alone is possibly too broad in scope, so check parameter and immediate parent as well.
        boolean isDefaultSummaryViewName = breadcrumbList.size() == 3 &&
            breadcrumbList.get(breadcrumbList.size() - 2).getCrumb().equals(BreadcrumbText.recordTypeDetailViewCfgViewStub) &&
            breadcrumbList.get(breadcrumbList.size() - 2).getParams()[0].equals(SUMMARY_URL_STUB) &&
            breadcrumbList.get(breadcrumbList.size() - 1).getCrumb().equals(BreadcrumbText.recordTypeDetailViewNameExpr) &&
            DEFAULT_SUMMARY_VIEW_NAME_EXPR.equals(expressionBreadcrumb.getExpression());

        // Removes only guidance whose start line is 0 (0 + 1 equals FIRST_LINE_LOCATION) and whose
        // key is the undocumented-function key; all other guidance on these expressions is kept.
        // The list is changed in place, and the caller relies on that.
        if (shouldFilterGuidance || isDefaultSummaryViewName) {
            exprGuidance.removeIf(designGuidanceExpression ->
                    designGuidanceExpression.getStartLine() + 1 == FIRST_LINE_LOCATION &&
                            "sysrule.designGuidance.expressions.containsUndocumentedFunction".equals(designGuidanceExpression.getDesignGuidanceKey())
            );
        }
    }

    /**
     * With the record-field toggle off, this returns an empty summary with no error. Otherwise
     * every provider is asked, and their location strings are merged into one invalid-field
     * result.
     */
    private DesignGuidanceResultSummary getGuidedInvalidFieldsGuidance(AbstractRecordType recordType) {
        if (!featureToggleClient.isFeatureEnabled("ae.records-data-sync.record-field-design-guidance")) {
            return DesignGuidanceResultSummary.buildSummary(DesignGuidanceResultBuilder.emptyDesignGuidanceResult());
        }

        final List<String> invalidRecordFieldLocations = new ArrayList<>();
        boolean hasError = false;
        // A provider that throws is logged and sets the error flag, but the remaining providers
        // still run.
        for (final RecordTypeGuidanceProvider recordTypeGuidanceProvider : recordTypeGuidanceProviders) {
            try {
                final String guidance = recordTypeGuidanceProvider.getInvalidRecordFieldLocations(recordType);
                if (guidance != null) {
                    invalidRecordFieldLocations.add(guidance);
                }
            } catch (Exception e) {
                LOG.error("Unable to compute record field guidance", e);
                hasError = true;
            }
        }

        // The instance count is the number of providers that returned a string, not the number of
        // locations inside those strings. Example: providers returning "A; B" and "C" give a count
        // of 2 and the parameter "A; B; C".
        if (!invalidRecordFieldLocations.isEmpty()) {
            final DesignGuidanceResult designGuidanceResult =
                    RecordTypeGuidanceHelper.createInvalidFieldGuidanceResult(invalidRecordFieldLocations, invalidRecordFieldLocations.size());
            return DesignGuidanceResultSummary.buildSummary(Collections.singletonList(designGuidanceResult), hasError);
        }
        return DesignGuidanceResultSummary.buildSummary(DesignGuidanceResultBuilder.emptyDesignGuidanceResult(),hasError);
    }

    /**
     * Hands the record type to the expression guidance calculator, together with strings taken
     * from its fields and relationships.
     */
    private static final class RecordTypeDesignObject implements DesignObjectWithHashableStrings {
        private final AbstractRecordType recordType;
        private final SpringSecurityContext springSecurityContext;

        RecordTypeDesignObject(final AbstractRecordType recordType, final SpringSecurityContext springSecurityContext) {
            this.springSecurityContext = springSecurityContext;
            this.recordType = recordType;
        }

        /**
         * Unchecked cast: a caller that asks for any type other than the record type's gets a
         * ClassCastException where it assigns the value.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T> T getDesignObject() {
            return (T) recordType;
        }

        @Override
        public List<String> hashableStrings() {
            // Record types backed by the default field supplier contribute no strings at all.
            if (recordType.getFieldSupplier() instanceof DefaultRecordTypeFieldSupplier) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Record Type with uuid [" + recordType.getUuid() + "] uses DefaultRecordTypeFieldSupplier");
                }
                return Collections.emptyList();
            }

            // Reads the fields and relationships inside runAsAdmin and returns the list built
            // there.
            return springSecurityContext.runAsAdmin(() -> {
                // A field that has a uuid contributes that uuid; any other field contributes its
                // name instead.
                final List<String> fieldUuids = recordType.getRecordFieldsReadOnly().stream()
                        .map(field ->
                            field instanceof PropertyDescriptorWithUuid
                                    ? ((PropertyDescriptorWithUuid) field).getUuid()
                                    : field.getName())
                        .collect(Collectors.toList());
                final List<ReadOnlyRecordRelationship> relationships = recordType.getRecordRelationshipCfgsReadOnly();
                // A null relationship list is treated as an empty one.
                final List<String> relationshipUuids = relationships == null ?
                        Collections.emptyList() :
                        relationships.stream().map(relationship -> relationship.getUuid()).collect(Collectors.toList());
                // Field entries come first, then relationship uuids, each group in the order it
                // was read.
                return Stream.concat(fieldUuids.stream(), relationshipUuids.stream()).collect(Collectors.toList());
            });
        }
    }
}
