/*
 * Implements an expression function that searches a record type's fields, and the fields of record
 * types reached through its relationships, for names containing a lowercased search term, and
 * returns the hits as labels paired with identifier dictionaries. eval reads up to twenty-two
 * positional arguments into options. It then either lists the base fields, when the term is empty
 * and defaultToAllBaseFields is set, or walks relationships token by token through
 * traverseSearchTokens until the last token is matched by getMatches and
 * getMatchesFromRelationships. Record types without a replica expose their complex properties as
 * synthetic many-to-one relationships. getRelationships registers the facades for those properties
 * in recordTypeFacadesForCdts, and getRecordType can only resolve a facade after that
 * registration.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.common.paging.DataSubsetImpl;
import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.PropertyDescriptor;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.RecordFieldCalculationType;
import com.torneno.core.expr.portable.cdt.RecordFieldSubtype;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.lor.records.RecordSearchResultOption;
import com.torneno.expr.server.ServerAPI;
import com.torneno.exprdesigner.variablebindingsutils.VariableBindingsTokenGenerator;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.entities.RecordRelationshipCfg;
import com.torneno.record.entities.RecordSourceFieldCfg;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityService;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityServiceFactory;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.recordtypedesigner.functions.util.RecordTypeFacadeForCdt;
import com.torneno.recordtypedesigner.functions.util.RelationshipPath;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.type.util.TypedValues;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The facade map is instance state filled during evaluation and read back by getRecordType;
 * nothing in this class clears it, so entries persist across calls to eval.
 */
@SuppressWarnings("unchecked")
public final class SearchRecordFields extends Function {

    /**
     * Only written at debug level, for the timing of each search and for record types that could
     * not be retrieved.
     */
    private static Logger LOG = Logger.getLogger(SearchRecordFields.class);

    private static final String FN_NAME = "searchRecordFields";

    /**
     * Function identifier built from FN_NAME in the system domain.
     */
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /**
     * The position of each keyword is the argument index eval reads it from: for example index 7
     * is prefix, index 11 is omitAllCustomFields and index 21 is semanticSearchFieldUuids. The
     * array length, 22, is the maximum argument count passed to the check in eval.
     */
    private static final String[] KEYWORDS = new String[] { "searchTerm", "recordType", "allowedTypes", "relationshipTypes",
            "minRelationshipDepth", "requiredRelationshipType", "omitQueryTimeCustomFields", "prefix", "useDisplayNames",
            "includeBaseRecordId", "defaultToAllBaseFields", "omitAllCustomFields", "suggestRelationshipsNotJoinFields",
            "omitPrimaryKeys", "includeTransformationRecordTypes", "includeNonSsaEnabledRecordTypes", "omitSecuredFields",
            "omitLongTextFields", "omitNonUniqueFields", "omitRelationshipFields", "includeSemanticSearchResults", "semanticSearchFieldUuids" };

    /**
     * Keys from here down name the entries of the id dictionary built for each match; LABEL and ID
     * are the two keys of every match map.
     */
    public static final String FIELD_UUID = "uuid";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_IS_INDEXABLE = "isIndexable";
    /**
     * Key of the display label in each match map; constructReturnValue reads it back.
     */
    private static final String LABEL = "label";
    public static final String RECORD_TYPE_UUID = "recordTypeUuid";
    public static final String EXPRESSION_TEMPLATE_STRING = "expressionTemplateString";
    public static final String RELATIONSHIP_PATH = "relationshipPath";
    /**
     * Present only in similarity-score entries, to tell them apart from plain field entries that
     * share the same field uuid.
     */
    public static final String SEARCH_RESULT_OPTION = "searchResultOption";
    /**
     * Key of the identifier dictionary in each match map; constructReturnValue reads it back
     * alongside LABEL.
     */
    private static final String ID = "id";
    public static final String EMPTY_STRING = "";
    /**
     * Used when argument 3 is null, so by default relationships of all three listed types are
     * followed and any other type is filtered out by filterRelationships.
     */
    static final String[] SUPPORTED_RELATIONSHIP_TYPES = new String[] { RelationshipType.ONE_TO_ONE.getText(),
            RelationshipType.MANY_TO_ONE.getText(), RelationshipType.ONE_TO_MANY.getText() };

    /**
     * Maximum number of relationship hops in a path: traverseSearchTokens returns nothing once the
     * path holds this many uuids, and getMatches stops suggesting relationships at that depth.
     */
    private static final int MAX_RELATIONSHIP_DEPTH = 5;

    private final RecordTypeDefinitionService recordTypeDefinitionService;
    private final TypeService typeService;
    private final RecordTypeFactory recordTypeFactory;
    /**
     * Facades for complex properties of non-replica record types, keyed by facade uuid; written by
     * getRelationships and read by getRecordType.
     */
    private final Map<String, RecordTypeFacadeForCdt> recordTypeFacadesForCdts;
    private final ProcessHqRecordTypeService processHqRecordTypeService;
    private final FieldSecurityServiceFactory fieldSecurityServiceFactory;

    /**
     * All collaborators are injected; the only state created here is the empty facade cache.
     */
    public SearchRecordFields(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory,
            TypeService typeService, ProcessHqRecordTypeService processHqRecordTypeService,
            FieldSecurityServiceFactory fieldSecurityServiceFactory) {
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.recordTypeFactory = recordTypeFactory;
        this.typeService = typeService;
        this.fieldSecurityServiceFactory = fieldSecurityServiceFactory;
        this.recordTypeFacadesForCdts = new HashMap<>();
        this.processHqRecordTypeService = processHqRecordTypeService;
    }

    /**
     * Reads arguments by index, builds the search options, runs either the empty-term listing or
     * the token walk, and wraps the collected matches in a data subset. At least seven arguments
     * are required; the rest fall back to defaults.
     */
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // functionArgs will be:
        // 0: Search term
        // 1: Record type
        // 2: Allowed return types (LIST)
        // 3: Relationship Types
        // 4: Minimum Relationship Depth
        // 5: Required Relationship Type
        // 6: Omit query time custom fields
        super.check(value, 7, KEYWORDS.length);

        // The term is stripped and lowercased because every later comparison lowercases only the
        // candidate name; for example "  Cust.Name " becomes "cust.name". A null term stays empty.
        String searchTerm = EMPTY_STRING;
        Value<String> searchTermValue = value[0].getRuntimeValue();
        if (!Value.isNull(searchTermValue)) {
            searchTerm = searchTermValue.getValue();
            searchTerm = StringUtils.strip(searchTerm).toLowerCase();
        }

        // Argument 1 is converted to a designer record type DTO and then resolved to the
        // RecordType that every relationship path starts from.
        DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(value[1]), typeService);
        RecordType sourceRecordType = recordTypeFactory.getRecordType(recordTypeDto);

        // A null list becomes empty, which doesFieldMatch treats as allowing every field type.
        List<Type> allowedTypes = value[2].isNull() ? new ArrayList<>() :
                Lists.newArrayList(Type.LIST_OF_TYPE.castStorage(value[2], context.getSession()));

        // Fields reached through fewer hops than this are rejected by getMatches; for example a
        // value of 1 hides every field of the base record type.
        int minRelationshipDepth = Type.INTEGER.castStorage(value[4], context);
        
        String requiredRelationshipTypeString = Type.STRING.castStorage(value[5], context);
        // A null or empty string means no relationship type is required.
        RelationshipType requiredRelationshipType = Strings.isNullOrEmpty(requiredRelationshipTypeString) ? null : RelationshipType.fromText(requiredRelationshipTypeString);
        
        // Passed down the walk and turned true once a relationship of the required type is
        // crossed; getMatches returns nothing while it is false.
        boolean requiredRelationshipInPath = requiredRelationshipType == null;  // True if there are no required relationship types defined

        // True only when argument 6 holds the boolean true constant.
        boolean omitQueryTimeCustomFields = Constants.BOOLEAN_TRUE.equals(Type.BOOLEAN.castStorage(value[6], context));

        // Optional arguments are read by position and fall back to the given default when the
        // argument is absent or null.
        boolean omitAllCustomFields = getOptionalBooleanArg(value, 11, false);
        String prefix = getOptionalStringArg(value, 7, EMPTY_STRING);
        boolean useDisplayName = getOptionalBooleanArg(value, 8, false);
        boolean includeBaseRecordId = getOptionalBooleanArg(value, 9, false);

        boolean suggestRelationshipsNotJoinFields = getOptionalBooleanArg(value, 12, false);
        boolean omitPrimaryKeys = getOptionalBooleanArg(value, 13, false);
        boolean includeTransformationRecordTypes = getOptionalBooleanArg(value, 14, false);
        // Defaults to true, so unless the caller passes false, targets are resolved through the
        // definition service and the facade cache rather than only through the process record type
        // service.
        boolean includeNonSsaRecordTypes = getOptionalBooleanArg(value, 15, true);
        boolean omitSecuredFields = getOptionalBooleanArg(value, 16, false);
        boolean omitLongTextFields = getOptionalBooleanArg(value, 17, false);
        boolean omitNonUniqueFields = getOptionalBooleanArg(value, 18, false);
        boolean omitRelationshipFields = getOptionalBooleanArg(value, 19, false);
        boolean includeSemanticSearchResults = getOptionalBooleanArg(value, 20, false);

        // Each string is converted with RelationshipType.fromText and collected into a set, so
        // duplicates collapse; a null list falls back to SUPPORTED_RELATIONSHIP_TYPES.
        Set<RelationshipType> relationshipTypes = Arrays
                .stream(Optional.ofNullable(Type.LIST_OF_STRING.castStorage(value[3], context))
                        .orElse(SUPPORTED_RELATIONSHIP_TYPES))
                .map(RelationshipType::fromText).collect(Collectors.toSet());

        // Stays empty unless argument 21 exists and holds a value; an empty set disables every
        // similarity-score entry, because getMatches requires it to be non-empty.
        Set<String> semanticSearchFieldUuids = Set.of();
        boolean searchFieldUuidsValueIsNotNull = value.length > 21 && value[21] != null && value[21].getValue() != null;
        if (searchFieldUuidsValueIsNotNull) {
            semanticSearchFieldUuids = new HashSet<>(List.of(Type.LIST_OF_STRING.castStorage(value[21], context)));
        }

        // Timed only for the debug message logged after the result is built.
        Stopwatch stopwatch = Stopwatch.createStarted();
        List<Map<String, TypedValue>> matches = new ArrayList<>();
        // An empty path means depth 0, the base record type itself.
        RelationshipPath relationshipPath = new RelationshipPath();

        // With no term, nothing is returned unless defaultToAllBaseFields is set; in that case
        // getMatches runs with an empty string, which every field name contains, so all base
        // fields passing the other filters are listed.
        if(Strings.isNullOrEmpty(searchTerm)) {
            boolean defaultToAllBaseFields = getOptionalBooleanArg(value, 10, false);
            if (defaultToAllBaseFields) {
                matches.addAll(getMatches(
                        sourceRecordType,
                        relationshipPath,
                        EMPTY_STRING,
                        allowedTypes,
                        omitQueryTimeCustomFields,
                        sourceRecordType,
                        prefix,
                        minRelationshipDepth,
                        relationshipTypes,
                        requiredRelationshipInPath,
                        useDisplayName,
                        includeBaseRecordId,
                        omitAllCustomFields,
                        suggestRelationshipsNotJoinFields,
                        omitPrimaryKeys,
                        includeTransformationRecordTypes,
                        includeNonSsaRecordTypes,
                        omitSecuredFields,
                        omitLongTextFields,
                        omitNonUniqueFields,
                        omitRelationshipFields,
                        includeSemanticSearchResults,
                        semanticSearchFieldUuids));
            }
        } else {
            // The delimiter is '.' for field names and ' ' for display names. traverseSearchTokens
            // treats every token but the last as a relationship name and the last as a field name
            // fragment.
            List<String> searchTokens = VariableBindingsTokenGenerator.getInstance()
                    .generateTokens(searchTerm, getDelimiter(useDisplayName), false)
                    .getTokens();

            // The walk's result replaces the empty list; it starts from the base record type with
            // an empty path, which is passed as both current and source record type.
            matches = traverseSearchTokens(
                    sourceRecordType,
                    relationshipPath,
                    searchTokens,
                    allowedTypes,
                    sourceRecordType,
                    minRelationshipDepth,
                    relationshipTypes,
                    requiredRelationshipType,
                    requiredRelationshipInPath,
                    omitQueryTimeCustomFields,
                    prefix,
                    useDisplayName,
                    includeBaseRecordId,
                    omitAllCustomFields,
                    suggestRelationshipsNotJoinFields,
                    omitPrimaryKeys,
                    includeTransformationRecordTypes,
                    includeNonSsaRecordTypes,
                    omitSecuredFields,
                    omitLongTextFields,
                    omitNonUniqueFields,
                    omitRelationshipFields,
                    includeSemanticSearchResults,
                    semanticSearchFieldUuids);
        }

        // Built before the stopwatch stops, so the logged time includes packaging the result.
        Value searchResultDataSubset = constructReturnValue(matches);

        stopwatch.stop();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Search request returning " + matches.size() + " items took " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + " ms");
        }

        return searchResultDataSubset;
    }

    /**
     * Returns the default both when the index is past the end of the array and when the argument's
     * runtime value is null.
     */
    private String getOptionalStringArg(Value[] value, int i, String defaultValue) {
        if (value.length > i) {
            Value<String> optionalStringArgValue = value[i].getRuntimeValue();
            if (!Value.isNull(optionalStringArgValue)) {
                return optionalStringArgValue.getValue();
            }
        }
        return defaultValue;
    }

    /**
     * Any non-null value other than the boolean true constant yields false, so the default applies
     * only to absent or null arguments.
     */
    private boolean getOptionalBooleanArg(Value[] value, int i, boolean defaultValue) {
        if (value.length > i) {
            Value<?> runtimeValue = value[i].getRuntimeValue();
            if (!Value.isNull(runtimeValue)) {
                return Constants.BOOLEAN_TRUE.equals(runtimeValue.getValue());
            }
        }
        return defaultValue;
    }

    /**
     * Display names are searched with spaces between words, field names with dot-separated paths.
     */
    private char getDelimiter(boolean useDisplayName) {
        return useDisplayName ? ' ' : '.';
    }

    /**
     * Returns a copy so callers cannot change the keyword order that eval relies on.
     */
    @Override
    public String[] getKeywords() {
        return Arrays.copyOf(KEYWORDS, KEYWORDS.length);
    }

    /**
     * Consumes one leading token per relationship hop. The first token is removed from the list
     * passed in, which is why each recursive call is given a fresh copy of the remaining tokens.
     * Hits from every matching branch are appended in relationship order.
     */
    private List<Map<String, TypedValue>> traverseSearchTokens(RecordType currentRecordType,
            RelationshipPath relationshipPath,
            List<String> remainingSearchTokens,
            List<Type> allowedTypes,
            RecordType sourceRecordType,
            int minRelationshipDepth,
            Set<RelationshipType> relationshipTypes,
            RelationshipType requiredRelationshipType,
            boolean requiredRelationshipTypeInPath,
            boolean omitQueryTimeCustomFields,
            String prefix,
            boolean useDisplayName,
            boolean includeBaseRecordId,
            boolean omitAllCustomFields,
            boolean suggestRelationshipsNotJoinFields,
            boolean omitPrimaryKeys,
            boolean includeTransformationRecordTypes,
            boolean includeNonSsaRecordTypes,
            boolean omitSecuredFields,
            boolean omitLongTextFields,
            boolean omitNonUniqueFields,
            boolean omitRelationshipFields,
            boolean includeSemanticSearchResults,
            Set<String> semanticSearchFieldUuids) {
        // Depth guard: a path of MAX_RELATIONSHIP_DEPTH uuids yields no matches, even if tokens
        // remain.
        if (relationshipPath.getUuidPath().size() >= MAX_RELATIONSHIP_DEPTH) {
            return Lists.newArrayList();
        }

        // With a single token left, it names a field or a relationship on the current record type
        // rather than a hop to take.
        if (remainingSearchTokens.size() == 1) {
            return getLastTokenMatchesForRecordType(currentRecordType, relationshipPath, remainingSearchTokens.get(0), allowedTypes,
                    sourceRecordType, minRelationshipDepth, relationshipTypes, requiredRelationshipType, requiredRelationshipTypeInPath,
                    omitQueryTimeCustomFields, prefix, useDisplayName, includeBaseRecordId, omitAllCustomFields,
                    suggestRelationshipsNotJoinFields, omitPrimaryKeys, includeTransformationRecordTypes, includeNonSsaRecordTypes, omitSecuredFields,
                    omitLongTextFields, omitNonUniqueFields, omitRelationshipFields, includeSemanticSearchResults, semanticSearchFieldUuids);
        }

        List<Map<String, TypedValue>> matches = new ArrayList<>();

        // A display name can itself contain spaces, so the remaining tokens are also rejoined with
        // spaces and matched as one field name here. For example, tokens "first" and "name" are
        // matched as "first name" on the current type, besides being tried as relationship "first"
        // followed by field "name".
        if (useDisplayName) {
            String multiTokenSearchString = String.join(String.valueOf(getDelimiter(true)), remainingSearchTokens);
            matches.addAll(
                    getMatches(
                            currentRecordType,
                            relationshipPath,
                            multiTokenSearchString,
                            allowedTypes,
                            omitQueryTimeCustomFields,
                            sourceRecordType,
                            prefix,
                            minRelationshipDepth,
                            relationshipTypes,
                            requiredRelationshipTypeInPath,
                            true,
                            includeBaseRecordId,
                            omitAllCustomFields,
                            suggestRelationshipsNotJoinFields,
                            omitPrimaryKeys,
                            includeTransformationRecordTypes,
                            includeNonSsaRecordTypes,
                            omitSecuredFields,
                            omitLongTextFields,
                            omitNonUniqueFields,
                            omitRelationshipFields,
                            includeSemanticSearchResults,
                            semanticSearchFieldUuids));
        }

        // An empty leading token would match every relationship name, because every string
        // contains the empty string, so the walk stops there and keeps only the matches found so
        // far.
        String relationshipTokenToMatch = remainingSearchTokens.remove(0);
        if (relationshipTokenToMatch.isEmpty()) {
            return matches;
        }

        // Relationships whose type is not among the requested types are dropped before any name
        // matching.
        List<RecordRelationshipCfg> recordRelationshipCfgs = filterRelationships(getRelationships(currentRecordType), relationshipTypes);

        for (RecordRelationshipCfg relationshipCfg : recordRelationshipCfgs) {
            // Substring match on the lowercased relationship name; for example the token "cust"
            // follows a relationship named "Customer".
            if (doesRelationshipMatch(relationshipCfg, relationshipTokenToMatch)) {
                // The extended path is built before the target lookup, and each matching
                // relationship gets its own path, so sibling branches do not share state.
                RelationshipPath nextRelationshipPath = new RelationshipPath(relationshipPath, relationshipCfg);

                try {
                    // Throws when the target cannot be found or read; the catch below logs the
                    // failure and continues, so one unreachable target does not end the whole
                    // search.
                    RecordType targetRecordType = getRecordType(
                            relationshipCfg.getTargetRecordTypeUuid(),
                            sourceRecordType,
                            includeNonSsaRecordTypes);

                    // Transformation record types are skipped unless they were explicitly
                    // requested.
                    if (!includeTransformationRecordTypes && isTransformationRecordType(targetRecordType)) {
                        continue;
                    }

                    // Skip over reciprocal one-to-one relationships from the target record type to its previous relationship
                    getRelationships(targetRecordType).removeIf(
                            targetRelationship -> isBidirectionalOneToOneRelationship(relationshipCfg, targetRelationship));

                    // The required flag is carried forward: it is true if it was already true or
                    // if this relationship has the required type, and once true it stays true for
                    // deeper hops.
                    List<Map<String, TypedValue>> currentRelationshipMatches = traverseSearchTokens(
                            targetRecordType,
                            nextRelationshipPath,
                            Lists.newArrayList(remainingSearchTokens),
                            allowedTypes,
                            sourceRecordType,
                            minRelationshipDepth,
                            relationshipTypes,
                            requiredRelationshipType,
                            requiredRelationshipTypeInPath
                                    || relationshipCfg.getRelationshipType() == requiredRelationshipType,
                            omitQueryTimeCustomFields,
                            prefix,
                            useDisplayName,
                            includeBaseRecordId,
                            omitAllCustomFields,
                            suggestRelationshipsNotJoinFields,
                            omitPrimaryKeys,
                            includeTransformationRecordTypes,
                            includeNonSsaRecordTypes,
                            omitSecuredFields,
                            omitLongTextFields,
                            omitNonUniqueFields,
                            omitRelationshipFields,
                            includeSemanticSearchResults,
                            semanticSearchFieldUuids);

                    // Results of the branch are appended after any display-name matches gathered
                    // above.
                    matches.addAll(currentRelationshipMatches);
                } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
                    // Lookup failures are only logged at debug level and the branch contributes
                    // nothing.
                    logSearchPickerError(relationshipCfg.getTargetRecordTypeUuid(), e);
                }
            }
        }
        return matches;
    }

    /**
     * Handles the last token: fields of the current record type whose names contain it, then,
     * unless relationship fields are omitted, fields reached through relationships whose names
     * contain it.
     */
    private List<Map<String, TypedValue>> getLastTokenMatchesForRecordType(RecordType currentRecordType,
            RelationshipPath relationshipPath,
            String lastToken,
            List<Type> allowedTypes,
            RecordType sourceRecordType,
            int minRelationshipDepth,
            Set<RelationshipType> relationshipTypes,
            RelationshipType requiredRelationshipType,
            boolean requiredRelationshipInPath,
            boolean omitQueryTimeCustomFields,
            String prefix,
            boolean useDisplayName,
            boolean includeBaseRecordId,
            boolean omitAllCustomFields,
            boolean suggestRelationshipsNotJoinFields,
            boolean omitPrimaryKeys,
            boolean includeTransformationRecordTypes,
            boolean includeNonSsaRecordTypes,
            boolean omitSecuredFields,
            boolean omitLongTextFields,
            boolean omitNonUniqueFields,
            boolean omitRelationshipFields,
            boolean includeSemanticSearchResults,
            Set<String> semanticSearchFieldUuids
    ) {
        List<Map<String, TypedValue>> matches = new ArrayList<>();
        matches.addAll(getMatches(currentRecordType, relationshipPath, lastToken, allowedTypes, omitQueryTimeCustomFields,
                sourceRecordType, prefix, minRelationshipDepth, relationshipTypes, requiredRelationshipInPath, useDisplayName,
                includeBaseRecordId, omitAllCustomFields, suggestRelationshipsNotJoinFields, omitPrimaryKeys,
                includeTransformationRecordTypes, includeNonSsaRecordTypes, omitSecuredFields, omitLongTextFields, omitNonUniqueFields,
                omitRelationshipFields, includeSemanticSearchResults, semanticSearchFieldUuids));
        
        // When omitted, a last token that names a relationship contributes nothing beyond the
        // current type's own fields.
        if (!omitRelationshipFields) {
            matches.addAll(getMatchesFromRelationships(currentRecordType,
                    relationshipPath,
                    lastToken,
                    allowedTypes,
                    sourceRecordType,
                    minRelationshipDepth,
                    relationshipTypes,
                    requiredRelationshipType,
                    requiredRelationshipInPath,
                    omitQueryTimeCustomFields,
                    prefix,
                    useDisplayName,
                    omitAllCustomFields,
                    suggestRelationshipsNotJoinFields,
                    omitPrimaryKeys,
                    includeTransformationRecordTypes,
                    includeNonSsaRecordTypes,
                    omitSecuredFields,
                    omitLongTextFields,
                    omitNonUniqueFields,
                    includeSemanticSearchResults,
                    semanticSearchFieldUuids));
        }
        return matches;
    }

    /**
     * Core filter that turns one record type's fields into match entries at the given path. It
     * also adds similarity-score entries for semantic search fields, a wildcard similarity entry
     * at the root, and, when asked, relationship suggestions for an empty term.
     */
    private List<Map<String, TypedValue>> getMatches(RecordType recordType,
            RelationshipPath relationshipPath,
            String searchTerm,
            List<Type> allowedTypes,
            boolean omitQueryTimeCustomFields,
            RecordType sourceRecordType,
            String prefix,
            int minRelationshipDepth,
            Set<RelationshipType> relationshipTypes,
            boolean requiredRelationshipInPath,
            boolean useDisplayName,
            boolean includeBaseRecordId,
            boolean omitAllCustomFields,
            boolean suggestRelationshipsNotJoinFields,
            boolean omitPrimaryKeys,
            boolean includeTransformationRecordTypes,
            boolean includeNonSsaRecordTypes,
            boolean omitSecuredFields,
            boolean omitLongTextFields,
            boolean omitNonUniqueFields,
            boolean omitRelationshipFields,
            boolean includeSemanticSearchResults,
            Set<String> semanticSearchFieldUuids) {

        // For example, with minRelationshipDepth 1 and an empty path, 0 < 1 and the list is empty;
        // with a required relationship type not yet crossed the list is also empty.
        int relationshipPathLength = relationshipPath.getUuidPath().size();
        if (relationshipPathLength < minRelationshipDepth || !requiredRelationshipInPath) {
            return Lists.newArrayList();
        }

        List<ReadOnlyRecordSourceField> recordFields = getRecordFields(recordType);
        // The source fields of the type's configured relationships count as join fields; they are
        // read straight from the record type's relationship configs, after filtering by
        // relationship type.
        List<RecordRelationshipCfg> recordRelationships = filterRelationships(recordType.getRecordRelationshipCfgs(), relationshipTypes);
        String primaryKeyFieldUuid = recordType.getPrimaryKeyFieldUuid();
        Set<String> keyFieldUuids = recordRelationships.stream()
                .map(RecordRelationshipCfg::getSourceRecordTypeFieldUuid)
                .collect(Collectors.toCollection(HashSet::new));
        List<Map<String, TypedValue>> matches = new ArrayList<>(recordFields.size());

        // The boolean passed is the negation of omitSecuredFields; visibility for the logged-in
        // user is then checked for every field in the loop below.
        FieldSecurityService fieldSecurityService = fieldSecurityServiceFactory
                .getWithPrecedentQtcfValidation(!omitSecuredFields);
        // Similarity entries need the include flag, at least one semantic search field uuid, and
        // an allowed type list that is empty or contains the similarity-score type.
        boolean isSimilarityScoreAllowed = includeSemanticSearchResults
                && !semanticSearchFieldUuids.isEmpty()
                && (allowedTypes.isEmpty() || allowedTypes.contains(RecordSearchResultOption.SIMILARITY_SCORE.getType()));

        for (ReadOnlyRecordSourceField field : recordFields) {
            // A field that is both the primary key and a join field counts only as the primary
            // key, so omitPrimaryKeys decides it and suggestRelationshipsNotJoinFields does not.
            boolean isPK = field.getUuid().equals(primaryKeyFieldUuid);
            boolean isFK = !isPK && keyFieldUuids.contains(field.getUuid());
            // A skipped field is excluded both as a plain match and as a similarity-score entry.
            boolean shouldSkip = (omitPrimaryKeys && isPK) || (suggestRelationshipsNotJoinFields && isFK)
                    || !fieldSecurityService.isFieldVisibleForLoggedInUser(recordType.getDefinition(), field);

            if (!shouldSkip && doesFieldMatch(field, searchTerm, allowedTypes, omitQueryTimeCustomFields, useDisplayName, includeBaseRecordId, omitAllCustomFields, omitLongTextFields, omitNonUniqueFields)) {
                matches.add(getSearchInfoFromRecordField(field, relationshipPath, sourceRecordType.getUuid(), prefix, useDisplayName));
            }

            // The similarity entry for a field follows that field's own entry and is matched
            // against the field name joined by a dot to the option name, so a term can target the
            // score directly.
            boolean shouldAddSimilarityScore = isSimilarityScoreAllowed && semanticSearchFieldUuids.contains(field.getUuid());
            if (!shouldSkip && shouldAddSimilarityScore && doesSearchResultMatch(searchTerm, getFieldName(field, useDisplayName), RecordSearchResultOption.SIMILARITY_SCORE)) {
                matches.add(getSimilarityScoreSearchInfoForRecordField(getFieldName(field, useDisplayName), field.getUuid(), relationshipPath,
                        sourceRecordType.getUuid(), prefix));
            }
        }

        // The wildcard similarity entry is offered only for the base record type, never at a
        // relationship path.
        if (relationshipPathLength == 0
                && isSimilarityScoreAllowed
                && doesSearchResultMatch(searchTerm, "allSearchFields", RecordSearchResultOption.SIMILARITY_SCORE)) {
            // Wildcard entry standing for all semantic search fields
            matches.add(getSimilarityScoreSearchInfoForRecordField("allSearchFields",
                    "allSearchFields", relationshipPath, sourceRecordType.getUuid(), prefix));
        }

        // Relationship suggestions are added only for an empty term and below the maximum depth.
        // Targets that cannot be retrieved, or that are transformation types not asked for, are
        // filtered out of them.
        if (suggestRelationshipsNotJoinFields && !omitRelationshipFields) {
            if (relationshipPathLength < MAX_RELATIONSHIP_DEPTH && Strings.isNullOrEmpty(searchTerm)) {
                recordRelationships.stream()
                        .filter(relationship -> {
                            try {
                                RecordType currentRecordType = getRecordType(relationship.getTargetRecordTypeUuid(), sourceRecordType,
                                        includeNonSsaRecordTypes);
                                if (includeTransformationRecordTypes || !isTransformationRecordType(currentRecordType)) {
                                    return true;
                                }
                            } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
                                // Filter out relationships corresponding to record types that could not be retrieved
                                return false;
                            }
                            return false;
                        })
                        .map(relationship -> getSearchInfoFromRecordRelationship(relationship, relationshipPath, sourceRecordType.getUuid()))
                        .forEach(matches::add);
            }
        }

        return matches;
    }

    /**
     * For each relationship whose name contains the term, lists the target type's fields one hop
     * further. Nested record-id fields are added too unless relationships are suggested instead.
     * The target's own fields are searched with an empty term, because the term was already spent
     * on the relationship name.
     */
    private List<Map<String, TypedValue>> getMatchesFromRelationships(RecordType recordType,
            RelationshipPath relationshipPath,
            String searchTerm,
            List<Type> allowedTypes,
            RecordType sourceRecordType,
            int minRelationshipDepth,
            Set<RelationshipType> relationshipTypes,
            RelationshipType requiredRelationshipType,
            boolean requiredRelationshipTypeInPath,
            boolean omitQueryTimeCustomFields,
            String prefix,
            boolean useDisplayName,
            boolean omitAllCustomFields,
            boolean suggestRelationshipsNotJoinFields,
            boolean omitPrimaryKeys,
            boolean includeTransformationRecordTypes,
            boolean includeNonSsaRecordTypes,
            boolean omitSecuredFields,
            boolean omitLongTextFields,
            boolean omitNonUniqueFields,
            boolean includeSemanticSearchResults,
            Set<String> semanticSearchFieldUuids) {

        // Relationships are taken from getRelationships, so for non-replica types this also
        // registers the CDT facades that getRecordType resolves next.
        List<Map<String, TypedValue>> matches = new ArrayList<>();
        List<RecordRelationshipCfg> recordRelationshipCfgs = filterRelationships(getRelationships(recordType), relationshipTypes);

        for (RecordRelationshipCfg relationshipCfg : recordRelationshipCfgs) {
            if (doesRelationshipMatch(relationshipCfg, searchTerm)) {
                try {
                    // Failures in this lookup or in any of the match calls below are caught per
                    // relationship and logged.
                    RecordType currentRecordType = getRecordType(relationshipCfg.getTargetRecordTypeUuid(), sourceRecordType, includeNonSsaRecordTypes);

                    if (!includeTransformationRecordTypes && isTransformationRecordType(currentRecordType)) {
                        continue;
                    }

                    RelationshipPath nextRelationshipPath = new RelationshipPath(relationshipPath, relationshipCfg);

                    // True if the required type was already crossed or is the type of this
                    // relationship.
                    boolean requiredRelationshipInCurrentPath = requiredRelationshipTypeInPath
                            || relationshipCfg.getRelationshipType() == requiredRelationshipType;

                    // With the empty term every field name passes the name check;
                    // includeBaseRecordId and omitRelationshipFields are fixed to false for this
                    // hop. For example, "cust" matching relationship "customer" yields every
                    // eligible customer field, labelled through that path.
                    matches.addAll(
                            getMatches(
                                    currentRecordType,
                                    nextRelationshipPath,
                                    EMPTY_STRING,
                                    allowedTypes,
                                    omitQueryTimeCustomFields,
                                    sourceRecordType,
                                    prefix,
                                    minRelationshipDepth,
                                    relationshipTypes,
                                    requiredRelationshipInCurrentPath,
                                    useDisplayName,
                                    false,
                                    omitAllCustomFields,
                                    suggestRelationshipsNotJoinFields,
                                    omitPrimaryKeys,
                                    includeTransformationRecordTypes,
                                    includeNonSsaRecordTypes,
                                    omitSecuredFields,
                                    omitLongTextFields,
                                    omitNonUniqueFields,
                                    false,
                                    includeSemanticSearchResults,
                                    semanticSearchFieldUuids));

                    // Skipped when relationships are suggested, so join targets are not offered
                    // twice in different forms.
                    if (!suggestRelationshipsNotJoinFields) {
                        matches.addAll(
                                getMatchesFromNestedRelationships(
                                        currentRecordType,
                                        nextRelationshipPath,
                                        allowedTypes,
                                        sourceRecordType,
                                        relationshipCfg,
                                        relationshipTypes,
                                        requiredRelationshipType,
                                        requiredRelationshipInCurrentPath,
                                        omitQueryTimeCustomFields,
                                        prefix,
                                        useDisplayName,
                                        omitAllCustomFields,
                                        includeTransformationRecordTypes,
                                        includeNonSsaRecordTypes,
                                        omitLongTextFields,
                                        omitNonUniqueFields));
                    }
                } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
                    logSearchPickerError(relationshipCfg.getTargetRecordTypeUuid(), e);
                }
            }
        }
        return matches;
    }

    /**
     * Looks one hop further from a relationship target and offers only the record-id field of each
     * next target. Every relationship passes the name check here, because it is matched against
     * the empty string.
     */
    private List<Map<String, TypedValue>> getMatchesFromNestedRelationships(
            RecordType recordType,
            RelationshipPath relationshipPath,
            List<Type> allowedTypes,
            RecordType sourceRecordType,
            RecordRelationshipCfg sourceRelationshipCfg,
            Set<RelationshipType> relationshipTypes,
            RelationshipType requiredRelationshipType,
            boolean requiredRelationshipTypeInPath,
            boolean omitQueryTimeCustomFields,
            String prefix,
            boolean useDisplayName,
            boolean omitAllCustomFields,
            boolean includeTransformationRecordTypes,
            boolean includeNonSsaRecordTypes,
            boolean omitLongTextFields,
            boolean omitNonUniqueFields) {

        // Non-replica types have no record-id source field on a definition to offer, so they yield
        // nothing.
        if (!recordType.getIsReplicaEnabled()) {
            // Nested relationships are only offered for replica-enabled record types
            return Collections.emptyList();
        }

        // Relationships are filtered by requested type before the per-relationship checks.
        List<RecordRelationshipCfg> relationshipCfgs = filterRelationships(getRelationships(recordType), relationshipTypes);
        List<Map<String, TypedValue>> matches = new ArrayList<>(relationshipCfgs.size());

        for (RecordRelationshipCfg relationshipCfg : relationshipCfgs) {
            // Always true, since every lowercased name contains the empty string; only the checks
            // below and the lookup can exclude a relationship.
            if (doesRelationshipMatch(relationshipCfg, EMPTY_STRING)) {

                if (isBidirectionalOneToOneRelationship(sourceRelationshipCfg, relationshipCfg)) {
                    // Ignore complementary side of a one-to-one relationship
                    continue;
                }

                // requiredRelationshipTypeInPath is false only when a required type exists and has
                // not been crossed yet, so in that case this last hop must itself be of that type.
                if (!requiredRelationshipTypeInPath
                        && relationshipCfg.getRelationshipType() != requiredRelationshipType) {
                    // Only include options with the required relationship type
                    continue;
                }

                try {
                    // Lookup failures for this target are caught below and only logged.
                    RecordType targetRecordType = getRecordType(relationshipCfg.getTargetRecordTypeUuid(), sourceRecordType, includeNonSsaRecordTypes);

                    if (!includeTransformationRecordTypes && isTransformationRecordType(targetRecordType)) {
                        continue;
                    }

                    // Only the target's record-id field is offered for this second hop.
                    ReadOnlyRecordSourceField recordIdSourceField = targetRecordType.getDefinition().getRecordIdSourceField();

                    // The empty search string passes the name check, and includeBaseRecordId is
                    // false, so only the custom-field, long-text, uniqueness and allowed-type
                    // filters decide.
                    if (doesFieldMatch(recordIdSourceField, EMPTY_STRING, allowedTypes, omitQueryTimeCustomFields, useDisplayName, false, omitAllCustomFields, omitLongTextFields, omitNonUniqueFields)) {
                        // The path now spans both hops, from the base type through
                        // relationshipPath and then through relationshipCfg.
                        RelationshipPath nextRelationshipPath = new RelationshipPath(relationshipPath, relationshipCfg);
                        matches.add(getSearchInfoFromRecordField(
                                recordIdSourceField, nextRelationshipPath, sourceRecordType.getUuid(), prefix, useDisplayName));
                    }
                } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
                    logSearchPickerError(relationshipCfg.getTargetRecordTypeUuid(), e);
                }
            }
        }

        return matches;
    }

    /**
     * Applies the filters in order: custom-field rules, long text, uniqueness, name containment,
     * then the allowed type. Any failed rule returns false straight away.
     */
    private boolean doesFieldMatch(ReadOnlyRecordSourceField field,
            String searchString,
            List<Type> allowedTypes,
            boolean omitQueryTimeCustomFields,
            boolean useDisplayName,
            boolean includeBaseRecordId,
            boolean omitAllCustomFields,
            boolean omitLongTextFields,
            boolean omitNonUniqueFields) {
        // Custom fields can be dropped entirely, or only those whose calculation type is query
        // time.
        if (field.getIsCustomField()) {
            if (omitAllCustomFields) {
                return false;
            }
            if (omitQueryTimeCustomFields && field.getFieldCalculationType() == RecordFieldCalculationType.QUERY_TIME) {
                return false;
            }
        }

        // Drops fields whose subtype is extra-long text when asked.
        if (omitLongTextFields && RecordFieldSubtype.XL_TEXT.equals(field.getSubType())) {
            return false;
        }

        // Drops fields not marked unique when asked.
        if (omitNonUniqueFields && !field.getIsUnique()) {
            return false;
        }

        String fieldName = getFieldName(field, useDisplayName);
        // The search string is already lowercase, so only the field name is lowercased; for
        // example "nam" matches "CustomerName". An empty search string skips the name check.
        if(!searchString.isEmpty() && !fieldName.toLowerCase().contains(searchString)) {
            return false;
        }

        // Because && binds tighter than ||, the record-id exception applies only when
        // includeBaseRecordId is set; an empty allowed list accepts every type.
        return allowedTypes.isEmpty()
                || allowedTypes.contains(Type.getType(field.getType()))
                || includeBaseRecordId && field.getIsRecordId();
    }

    /**
     * An empty term matches everything; otherwise the term must occur in the lowercased field
     * name, a dot and the option name.
     */
    private boolean doesSearchResultMatch(String searchTerm, String fieldName, RecordSearchResultOption searchResultOption) {
        return searchTerm.isEmpty() ||
                (fieldName + "." + searchResultOption.getName()).toLowerCase().contains(searchTerm);
    }

    /**
     * Falls back to the field name when display names are off or the field's display name is null
     * or empty.
     */
    private String getFieldName(ReadOnlyRecordSourceField field, boolean useDisplayName) {
        boolean hasDisplayName = !Strings.isNullOrEmpty(field.getDisplayName());
        return useDisplayName && hasDisplayName ? field.getDisplayName() : field.getFieldName();
    }

    /**
     * The search string is expected in lowercase, because only the relationship name is
     * lowercased; an empty string matches every relationship.
     */
    private boolean doesRelationshipMatch(RecordRelationshipCfg relationshipCfg, String searchString) {
        return relationshipCfg.getRelationshipName().toLowerCase().contains(searchString);
    }

    /**
     * Keeps only relationships of the requested types, preserving their order in a new list.
     */
    private List<RecordRelationshipCfg> filterRelationships(List<RecordRelationshipCfg> relationshipCfgs, Set<RelationshipType> relationshipTypes) {
        return relationshipCfgs.stream()
                .filter(recordRelationshipCfg -> {
                    RelationshipType recordRelationshipType = recordRelationshipCfg.getRelationshipType();
                    return relationshipTypes.contains(recordRelationshipType);
                })
                .collect(Collectors.toList());
    }

    /**
     * Builds a plain field entry. With prefix "rv" and a non-empty label L, the label becomes
     * "rv.L" and the template "rv[{0}]"; with an empty prefix the label is used as it is and the
     * template is the empty string.
     */
    private Map<String, TypedValue> getSearchInfoFromRecordField(ReadOnlyRecordSourceField field, RelationshipPath relationshipPath, String sourceRecordTypeUuid, String prefix, boolean useDisplayName) {
        HashMap<String, TypedValue> fieldInfoMap = new HashMap<>();
        String fieldName = getFieldName(field, useDisplayName);
        String fieldDescription = field.getDescription();
        String label = relationshipPath.getNamePathForField(fieldName);
        String labelWithPrefix = !EMPTY_STRING.equals(prefix) && !label.isEmpty() ? prefix + "." + label : label;
        String expressionTemplateString = EMPTY_STRING.equals(prefix) ? EMPTY_STRING : prefix + "[{0}]";

        fieldInfoMap.put(LABEL, TypedValues.tvString(labelWithPrefix));

        // Keys and values pair by position, seven of each, so any key added here needs its value
        // at the same index.
        Dictionary id = new Dictionary(
                new String[] { RELATIONSHIP_PATH, FIELD_UUID, FIELD_TYPE, RECORD_TYPE_UUID, EXPRESSION_TEMPLATE_STRING, FIELD_DESCRIPTION,
                        FIELD_IS_INDEXABLE },
                new Value[] { Type.LIST_OF_STRING.valueOf(relationshipPath.getUuidPath().toArray(new String[0])),
                        Type.STRING.valueOf(field.getUuid()),
                        Type.TYPE.valueOf(Type.getType(field.getType())),
                        Type.STRING.valueOf(sourceRecordTypeUuid),
                        Type.STRING.valueOf(expressionTemplateString),
                        Type.STRING.valueOf(fieldDescription),
                        Type.BOOLEAN.valueOf(field.getIsIndexable() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE) });

        // The dictionary is stored under ID as a typed value of the dictionary type, for
        // constructReturnValue to collect.
        fieldInfoMap.put(ID, new TypedValue(
                Type.DICTIONARY.getTypeId(),
                id.toTypedValueStorage()));

        return fieldInfoMap;
    }

    /**
     * Unlike a plain field entry, this label ends with a dot and the similarity option name. The
     * id records the search result option and the score type rather than the field type, always
     * marks the entry as not indexable, and carries no description or template.
     */
    private Map<String, TypedValue> getSimilarityScoreSearchInfoForRecordField(String fieldName,
            String fieldUuid,
            RelationshipPath relationshipPath,
            String sourceRecordTypeUuid,
            String prefix) {

        HashMap<String, TypedValue> fieldInfoMap = new HashMap<>();
        String label = relationshipPath.getNamePathForField(fieldName);
        String labelWithPrefix = !EMPTY_STRING.equals(prefix) && !label.isEmpty() ? prefix + "." + label : label;
        String labelWithPrefixWithSimilarityScore = labelWithPrefix + "." + RecordSearchResultOption.SIMILARITY_SCORE.getName();

        fieldInfoMap.put(LABEL, TypedValues.tvString(labelWithPrefixWithSimilarityScore));

        // Six keys and six values, paired by position.
        Dictionary id = new Dictionary(
                new String[] { RELATIONSHIP_PATH, FIELD_UUID, SEARCH_RESULT_OPTION, FIELD_TYPE, RECORD_TYPE_UUID, FIELD_IS_INDEXABLE },
                new Value[] { Type.LIST_OF_STRING.valueOf(relationshipPath.getUuidPath().toArray(new String[0])),
                        Type.STRING.valueOf(fieldUuid),
                        Type.STRING.valueOf(RecordSearchResultOption.SIMILARITY_SCORE.getName()),
                        Type.TYPE.valueOf(RecordSearchResultOption.SIMILARITY_SCORE.getType()),
                        Type.STRING.valueOf(sourceRecordTypeUuid),
                        Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE) });

        fieldInfoMap.put(ID, new TypedValue(
                Type.DICTIONARY.getTypeId(),
                id.toTypedValueStorage()));

        return fieldInfoMap;
    }

    /**
     * A relationship suggestion: its label and its id both use a path that already includes this
     * relationship, and the id holds only the source record type uuid and that uuid path.
     */
    private Map<String, TypedValue> getSearchInfoFromRecordRelationship(
            RecordRelationshipCfg relationship,
            RelationshipPath precedingRelationshipPath,
            String sourceRecordTypeUuid) {

        // Synthesize "dot value label" for the relationship
        RelationshipPath relationshipPath = new RelationshipPath(precedingRelationshipPath, relationship);

        HashMap<String, TypedValue> fieldInfoMap = new HashMap<>();
        fieldInfoMap.put(LABEL, TypedValues.tvString(relationshipPath.getNamePathForRelationship()));

        Dictionary id = new Dictionary(
                new String[] { RECORD_TYPE_UUID, RELATIONSHIP_PATH },
                new Value[] { Type.STRING.valueOf(sourceRecordTypeUuid),
                        Type.LIST_OF_STRING.valueOf(relationshipPath.getUuidPath().toArray(new String[0])) });

        fieldInfoMap.put(ID, new TypedValue(
                Type.DICTIONARY.getTypeId(),
                id.toTypedValueStorage()));

        return fieldInfoMap;
    }

    /**
     * Splits each match map into its LABEL and ID values so that the i-th label and the i-th id
     * stay paired by position in the returned subset.
     */
    @SuppressWarnings("rawtypes")
    private static Value constructReturnValue(List<Map<String, TypedValue>> matches) {
        // Matches are returned in the order in which they were collected

        int numMatches = matches.size();
        List<TypedValue> labelStrings = new ArrayList<>(numMatches);
        List<TypedValue> identifierMaps = new ArrayList<>(numMatches);

        // Every map built by this class holds both keys, so neither list receives a missing entry.
        for (Map<String, TypedValue> match : matches) {
            labelStrings.add(match.get(LABEL));
            identifierMaps.add(match.get(ID));
        }

        // Built from offset 0 with the match count, so all matches are returned together as one
        // subset.
        DataSubset<TypedValue,TypedValue> dataSubset = new TypedValueDataSubset(0, numMatches, null, numMatches, labelStrings, identifierMaps);

        return DataSubsetImpl.toCoreValue(dataSubset);
    }

    /**
     * Checks if the provided source and target relationships are both one-to-one relationships
     * that map each other's source and target fields in reverse.
     * @param sourceRelationship Relationship config leading from the source record type
     * @param targetRelationship Relationship config leading from the target record type
     * @return true if the two relationship configs form a bidirectional one-to-one mapping.
     */
    public static boolean isBidirectionalOneToOneRelationship(ReadOnlyRecordRelationship sourceRelationship,
            ReadOnlyRecordRelationship targetRelationship) {
        // For example, a one-to-one relationship from A with source field a1 and target field b1,
        // and one from B with source field b1 and target field a1, are reciprocal, so this returns
        // true.
        return RelationshipType.ONE_TO_ONE.equals(sourceRelationship.getRelationshipType())
                && RelationshipType.ONE_TO_ONE.equals(targetRelationship.getRelationshipType())
                && targetRelationship.getTargetRecordTypeFieldUuid()
                        .equals(sourceRelationship.getSourceRecordTypeFieldUuid())
                && targetRelationship.getSourceRecordTypeFieldUuid()
                        .equals(sourceRelationship.getTargetRecordTypeFieldUuid());
    }

    /**
     * Resolves a relationship target in a fixed order. When non-SSA types are excluded, it only
     * consults the process record type service. Otherwise it returns the source type itself for
     * its own uuid, a registered CDT facade for a facade uuid, or a type from the definition
     * service.
     */
    private RecordType getRecordType(String recordTypeUuid, RecordType sourceRecordType, boolean includeNonSsaRecordTypes)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // This branch also bypasses the source-type shortcut and the facade cache, so a facade
        // uuid can only resolve through the service or raise the exception.
        if (!includeNonSsaRecordTypes) {
            RecordTypeDefinition recordTypeDefinition = processHqRecordTypeService.getRecordTypeByRootRecordTypeUuid(recordTypeUuid);
            if (recordTypeDefinition == null) {
                // A null definition is reported as not found, with the insufficient-privileges
                // record error code.
                throw new ObjectNotFoundException(recordTypeUuid, ErrorCode.RECORD_NOT_FOUND_INSUFFICIENT_PRIVILEGES, new Object[]{recordTypeUuid});
            }

            return recordTypeFactory.getRecordType(recordTypeDefinition);
        }

        // Self-references reuse the already built source instance instead of loading it again.
        if (sourceRecordType.getUuid().equals(recordTypeUuid)) {
            return sourceRecordType;
        }

        // Facade uuids resolve only if getRelationships registered them earlier; otherwise the
        // lookup is reported as not found.
        if (RecordTypeFacadeForCdt.isRecordTypeFacade(recordTypeUuid)) {
            RecordTypeFacadeForCdt recordType = recordTypeFacadesForCdts.get(recordTypeUuid);
            if (recordType == null) {
                throw new ObjectNotFoundException(recordTypeUuid, ErrorCode.RECORD_NOT_FOUND_INSUFFICIENT_PRIVILEGES, new Object[]{recordTypeUuid});
            }
            return recordType;
        }

        // Any uuid that is neither the source nor a facade is loaded through the definition
        // service and wrapped by the factory.
        RecordTypeDefinition recordTypeDefinition = recordTypeDefinitionService.getByUuid(recordTypeUuid);
        return recordTypeFactory.getRecordType(recordTypeDefinition);
    }

    /**
     * Replica-enabled types use their definition's fields. Other types expose each non-list,
     * non-field-addressable property as a field, marked as the record id when its name equals the
     * identifier field name.
     */
    private List<ReadOnlyRecordSourceField> getRecordFields(RecordType recordType) {
        if (recordType.getIsReplicaEnabled()) {
            return recordType.getDefinition().getRecordFields();
        }

        String recordIdName = recordType.getIdentifierFieldName();
        return Arrays.stream(recordType.getRecordFields())
                .filter(propertyDescriptor -> !propertyDescriptor.getType().isListType() && !propertyDescriptor.getType().isFieldAddressable())
                .map(propertyDescriptor -> new RecordSourceFieldCfg(propertyDescriptor, propertyDescriptor.getName().equals(recordIdName)))
                .collect(Collectors.toList());
    }

    /**
     * Replica-enabled types return their configured relationships. Other types turn each non-list,
     * field-addressable property into a many-to-one relationship named after the property, whose
     * uuid is the property name and whose target is a facade for the property's type.
     */
    private List<RecordRelationshipCfg> getRelationships(RecordType recordType) {
        if (recordType.getIsReplicaEnabled()) {
            return recordType.getRecordRelationshipCfgs();
        }

        List<PropertyDescriptor> cdtFields = Arrays.stream(recordType.getRecordFields())
                .filter(propertyDescriptor -> !propertyDescriptor.getType().isListType() && propertyDescriptor.getType().isFieldAddressable())
                .collect(Collectors.toList());

        List<RecordRelationshipCfg> relationships = new ArrayList<>(cdtFields.size());

        for(PropertyDescriptor cdtField : cdtFields) {
            RecordTypeFacadeForCdt recordTypeFacade = new RecordTypeFacadeForCdt(cdtField.getType());
            // Registers the facade before its uuid is handed out as a relationship target, so
            // getRecordType can resolve it; a later registration with the same uuid replaces the
            // earlier one.
            recordTypeFacadesForCdts.put(recordTypeFacade.getUuid(), recordTypeFacade);

            RecordRelationshipCfg relationship = new RecordRelationshipCfg();
            relationship.setUuid(cdtField.getName());
            relationship.setRelationshipName(cdtField.getName());
            relationship.setRelationshipType(RelationshipType.MANY_TO_ONE);
            relationship.setTargetRecordTypeUuid(recordTypeFacade.getUuid());

            relationships.add(relationship);
        }

        return relationships;
    }

    /**
     * Logs the record type uuid and the exception only when debug is enabled; callers then skip
     * that relationship.
     */
    private void logSearchPickerError(String recordTypeUuid, Exception e) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Record Type - " + recordTypeUuid + " - could not be retrieved for search picker", e);
        }
    }

    /**
     * Non-replica types are never treated as transformation types.
     */
    private boolean isTransformationRecordType(RecordType recordType) {
        if (!recordType.getIsReplicaEnabled()) {
            return false;
        }

        // A transformation type has an expression source whose subtype is transformation; both
        // conditions must hold.
        ReadOnlyRecordSource recordSource = recordType.getReadOnlyRecordTypeDefinition().getReadOnlyRecordSource();
        return RecordSourceType.EXPRESSION == recordSource.getSourceType() && RecordSourceSubType.TRANSFORMATION == recordSource.getSourceSubType();
    }

}
