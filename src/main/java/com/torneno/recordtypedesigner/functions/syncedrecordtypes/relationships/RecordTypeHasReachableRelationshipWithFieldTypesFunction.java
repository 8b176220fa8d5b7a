/*
 * Decides whether a record type can reach, within a given number of relationship hops, a
 * relationship of an allowed type whose target record type has a source field of one of the given
 * types. eval parses and normalises the keyword arguments and takes early exits. It then runs a
 * breadth-first search over record types. A FIFO queue and a map from uuid to depth are shared by
 * processCurrentRecordType and addTargetRecordToQueue. Relationship-type and uuid exclusions, an
 * optional data-steward requirement, and lookup failures all prune the search rather than fail it.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.relatedrecords.exception.InvalidRelationshipException;
import com.torneno.record.relatedrecords.exception.InvalidTargetRecordTypeException;
import com.torneno.record.relatedrecords.service.RecordRelationshipService;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordTypeDefinitionService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class RecordTypeHasReachableRelationshipWithFieldTypesFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "recordTypeHasReachableRelationshipWithFieldTypes");
    private static final Logger LOG = Logger.getLogger(RecordTypeHasReachableRelationshipWithFieldTypesFunction.class);
    /**
     * Keyword positions match the indexes in eval: 0 record type, 1 types to match, 2 max depth, 3
     * steward flag, then the optional excluded types, target field types and excluded uuids.
     */
    private static final String[] KEYWORDS = new String[] { "recordType", "relationshipTypes", "maxRelationshipDepth", "requireDataStewardAccess", "excludedRelationshipTypes", "targetFieldTypes", "excludedRelationshipUuids"};
    /**
     * The four services are transient and final, so they are not serialized and are set only by
     * the constructor.
     */
    private final transient RecordTypeFactory recordTypeFactory;
    private final transient RelationshipServiceFactory relationshipServiceFactory;
    private final transient RecordTypeDefinitionService recordTypeDefinitionService;
    private final transient DataStewardAccessValidator dataStewardAccessValidator;

    public RecordTypeHasReachableRelationshipWithFieldTypesFunction(RecordTypeFactory recordTypeFactory, RelationshipServiceFactory relationshipServiceFactory, RecordTypeDefinitionService recordTypeDefinitionService, DataStewardAccessValidator dataStewardAccessValidator) {
        this.recordTypeFactory = recordTypeFactory;
        this.relationshipServiceFactory = relationshipServiceFactory;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.dataStewardAccessValidator = dataStewardAccessValidator;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Four required arguments. Indexes 4 to 6 are optional and each is read only after a
        // length and null guard.
        check(value, 4, 7);

        final Value recordTypeDtoValue = value[0];
        final RecordTypeDefinition sourceRecordType  = recordTypeFactory.getRecordType(recordTypeDtoValue).getDefinition();

        // An empty list means any target reached through an allowed relationship type counts as a
        // match, as relationshipTargetRecordContainsTypes shows.
        List<String> targetFieldTypes = Collections.emptyList();
        if (value.length > 5 && !value[5].isNull()) {
            targetFieldTypes = Arrays.stream(Type.LIST_OF_TYPE.castStorage(value[5], context))
                .map(Type::getQNameAsString)
                .collect(Collectors.toList());

            // If the source itself has a field of a wanted type, the result is true before the
            // depth and type checks. This holds even when the max depth is 0.
            if (recordSourceFieldsContainTypes(sourceRecordType, targetFieldTypes)) {
                return Value.TRUE;
            }
        }

        final int maxRelationshipDepth = Type.INTEGER.castStorage(value[2], context);

        // A depth below 1 allows no hops, so the answer is false once the source check has failed.
        if (maxRelationshipDepth < 1) return Value.FALSE;

        List<RelationshipType> relationshipTypes = getRelationshipTypeList(value[1], context);

        List<RelationshipType> excludedRelationshipTypes = Collections.emptyList();
        if (value.length > 4 && !value[4].isNull()) {
            excludedRelationshipTypes = getRelationshipTypeList(value[4], context);
        }

        // If every allowed type is also excluded, no match is possible. An empty allowed list also
        // returns false here, because containsAll of an empty list is true.
        if (excludedRelationshipTypes.containsAll(relationshipTypes)) return Value.FALSE;

        List<String> excludedRelationshipUuids = Collections.emptyList();
        if (value.length > 6 && !value[6].isNull()) {
            excludedRelationshipUuids = Arrays.stream(Type.LIST_OF_STRING.castStorage(value[6], context))
                .collect(Collectors.toList());
        }

        // Comparing the constant with equals treats a null or non-true storage value as false.
        boolean requireDataStewardAccess = Constants.BOOLEAN_TRUE.equals(Type.BOOLEAN.castStorage(value[3], context));

        return recordTypeHasReachableRelationshipWithFieldTypes(sourceRecordType, relationshipTypes, maxRelationshipDepth, targetFieldTypes, excludedRelationshipTypes, excludedRelationshipUuids, requireDataStewardAccess)
                ? Value.TRUE
                : Value.FALSE;
    }

    /**
     * Traverses the source record type's relationships in a depth-limited breadth-first search looking for a relationship of one of the specified types,
     * the target of which has a source field of any of the specified target field types.
     * 
     * @param recordTypeDefinition          The source record type to start the traversal.
     * @param relationshipTypes             The list of record relationship types that can be traversed when looking for the target field types.
     * @param maxRelationshipDepth          The maximum number of relationships hops that can be traversed to look for target field types.
     * @param targetFieldTypes              The list of target field types to search for. Can be empty.
     * @param excludedRelationshipTypes     The list of record relationship types that can't be traversed.
     * @param excludedRelationshipUuids     The list of record relationship uuids that can't be traversed.
     * @param requireDataStewardAccess  Whether the current user must be a data steward of the target record types.
     * 
     * @return                              True if a matching relationship is reachable from the source record type.
     */
    private boolean recordTypeHasReachableRelationshipWithFieldTypes(
        SupportsReadOnlyReplicatedRecordType recordTypeDefinition,
        List<RelationshipType> relationshipTypes,
        int maxRelationshipDepth,
        List<String> targetFieldTypes,
        List<RelationshipType> excludedRelationshipTypes,
        List<String> excludedRelationshipUuids,
        boolean requireDataStewardAccess
    ) {
        // One relationship service instance is reused for every target lookup in this search.
        RecordRelationshipService relationshipService = relationshipServiceFactory.get();

        // The FIFO queue makes the search breadth-first, so record types one hop away are examined
        // before those two hops away.
        Queue<SupportsReadOnlyReplicatedRecordType> recordTypesToVisit = new LinkedList<>();
        // This map acts both as the visited set and as the store of each record type's hop depth.
        // The source starts at depth 1.
        Map<String, Integer> visitedRecordTypeUuidsToDepth = new HashMap<>();

        recordTypesToVisit.add(recordTypeDefinition);
        visitedRecordTypeUuidsToDepth.put(recordTypeDefinition.getUuid(), 1);

        while (!recordTypesToVisit.isEmpty()) {
            SupportsReadOnlyReplicatedRecordType currentRecordType = recordTypesToVisit.poll();
            boolean result = processCurrentRecordType(
                currentRecordType, relationshipTypes, maxRelationshipDepth, targetFieldTypes,
                excludedRelationshipTypes, excludedRelationshipUuids, requireDataStewardAccess,
                relationshipService, recordTypesToVisit, visitedRecordTypeUuidsToDepth
            );
            // Stops at the first match. Record types still in the queue are not examined.
            if (result) return true;
        }
        return false;
    }

    private boolean processCurrentRecordType(
        SupportsReadOnlyReplicatedRecordType currentRecordType,
        List<RelationshipType> relationshipTypes,
        int maxRelationshipDepth,
        List<String> targetFieldTypes,
        List<RelationshipType> excludedRelationshipTypes,
        List<String> excludedRelationshipUuids,
        boolean requireDataStewardAccess,
        RecordRelationshipService relationshipService,
        Queue<SupportsReadOnlyReplicatedRecordType> recordTypesToVisit,
        Map<String, Integer> visitedRecordTypeUuidsToDepth
    ) {
        // Every queued record type has an entry, because addTargetRecordToQueue puts the depth
        // whenever it enqueues.
        final int currentDepth = visitedRecordTypeUuidsToDepth.get(currentRecordType.getUuid());
        return currentRecordType.getRecordRelationshipCfgsReadOnly().stream()
            .filter(relationship -> {
                // Excluded relationship uuids are skipped for both matching and traversal.
                return !excludedRelationshipUuids.contains(relationship.getUuid());
            })
            .anyMatch(relationship -> {
                // Only the allowed types are tested for a match. Excluded types are not consulted
                // here; they only block traversal below.
                if (relationshipTypes.contains(relationship.getRelationshipType()) &&
                    relationshipTargetRecordContainsTypes(relationship, targetFieldTypes, requireDataStewardAccess)) {
                    return true;
                }
                // Depth trace: with max depth 2, the source at depth 1 enqueues its targets at
                // depth 2. Their relationships are tested for a match, but 2 < 2 fails, so nothing
                // further is queued. With max depth 1, only the source's own relationships are
                // tested. Traversal follows any type that is not excluded, not only the allowed
                // types.
                if (currentDepth < maxRelationshipDepth &&
                    !visitedRecordTypeUuidsToDepth.containsKey(relationship.getTargetRecordTypeUuid()) &&
                    !excludedRelationshipTypes.contains(relationship.getRelationshipType())) {

                    addTargetRecordToQueue(
                        relationshipService, recordTypesToVisit, visitedRecordTypeUuidsToDepth,
                        currentRecordType, currentDepth, relationship, requireDataStewardAccess);
                }
                // Returning false lets anyMatch keep scanning the remaining relationships of this
                // record type.
                return false;
            });
    }

    private List<RelationshipType> getRelationshipTypeList(Value value, AppianScriptContext context) {
        // The list argument is read as strings, and each one is converted with
        // RelationshipType.fromText.
        List<String> relationshipTypesStrings = Arrays.asList(Type.LIST_OF_STRING.castStorage(value, context));
        return relationshipTypesStrings.stream()
            .map(RelationshipType::fromText)
            .collect(Collectors.toList());
    }

    private boolean recordSourceFieldsContainTypes(ReadOnlyRecordTypeDefinition recordType, List<String> targetFieldTypes) {
        return recordType.getSourceConfiguration().getSourceFieldsReadOnly().stream()
                .anyMatch(field -> {
                    // Field types are compared as qualified-name strings, matching the form built
                    // in eval with getQNameAsString.
                    return targetFieldTypes.contains(field.getType());
                });
    }

    private boolean relationshipTargetRecordContainsTypes(
        ReadOnlyRecordRelationship relationship,
        List<String> targetFieldTypes,
        boolean requireDataStewardAccess
    ) {
        try {
            ReadOnlyRecordTypeDefinition targetRecordType = recordTypeDefinitionService.getByUuid_readOnly(relationship.getTargetRecordTypeUuid());
            // The steward check runs before the field check. A target the user does not steward
            // never matches, even when the target field type list is empty.
            if (requireDataStewardAccess && !dataStewardAccessValidator.isCurrentUserDataStewardOfRecordType(targetRecordType.getId())) {
                return false;
            } else if (targetFieldTypes.isEmpty()) {
                return true;
            } else {
                return recordSourceFieldsContainTypes(targetRecordType, targetFieldTypes);
            }
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Unable to retrieve target record type from relationship [%s]", relationship.getUuid()), e);
            }
            return false;
        }
    }

    private void addTargetRecordToQueue(
        RecordRelationshipService relationshipService,
        Queue<SupportsReadOnlyReplicatedRecordType> recordTypesToVisit,
        Map<String, Integer> visitedRecordTypeUuidsToDepth,
        SupportsReadOnlyReplicatedRecordType currentRecordType,
        int currentDepth,
        ReadOnlyRecordRelationship relationship,
        boolean requireDataStewardAccess
    ) {
        // Resolves the target through a one-element path made of this relationship, starting from
        // the current record type.
        List<String> relationshipPath = Collections.singletonList(relationship.getUuid());
        try {
            SupportsReadOnlyReplicatedRecordType targetRecordType =
                relationshipService.getRelatedRecordReferenceData(relationshipPath, currentRecordType)
                .getTargetRecordType();
            // The target is marked visited only when it is enqueued. A target rejected by the
            // steward check can therefore be tried again through another relationship.
            if (!requireDataStewardAccess || dataStewardAccessValidator.isCurrentUserDataStewardOfRecordType(targetRecordType.getId())) {
                recordTypesToVisit.add(targetRecordType);
                visitedRecordTypeUuidsToDepth.put(targetRecordType.getUuid(), currentDepth + 1);
            }
        } catch (InvalidTargetRecordTypeException|InvalidRelationshipException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Unable to transform related record field reference with relationship path [%s] from base record type [%s]", relationshipPath, currentRecordType.getUuid()), e);
            }
        }
    }
}
