package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import com.torneno.core.API;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.server.ServerAPI;
import com.torneno.features.FeatureToggleClient;
import com.torneno.record.KnownRecordType;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.entities.RecordRelationshipCfg;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipOperator;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.relatedrecords.UpdateBehavior;
import com.torneno.record.relatedrecords.convert.RecordRelationshipCfgToDtoConverter;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.IsTypedValue;
import com.torneno.type.cdt.DesignerDtoRecordRelationshipCfg;
import com.torneno.type.cdt.DesignerDtoRecordType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Suggests relationships for a record type. These are reversed incoming relationships plus
 * username-field links to the user record type, minus any that the caller already has.
 */
public class GetSuggestedRelationshipsFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getSuggestedRelationships");
    private static final Logger LOG = Logger.getLogger(GetSuggestedRelationshipsFunction.class);
    private static final String[] KEYWORDS = {"existingRelationships", "recordTypeDto"};
    private static final int MAX_SUGGESTED_RELATIONSHIPS = 50;

    private final RecordRelationshipCfgService recordRelationshipCfgService;
    private final RecordRelationshipCfgToDtoConverter recordRelationshipCfgToDtoConverter;
    private final TypeService typeService;
    private final RecordTypeDefinitionService recordTypeDefinitionService;
    private final RecordTypeFactory recordTypeFactory;
    private final FeatureToggleClient featureToggleClient;

    public GetSuggestedRelationshipsFunction(RecordRelationshipCfgService recordRelationshipCfgService, RecordRelationshipCfgToDtoConverter recordRelationshipCfgToDtoConverter,
                                             RecordTypeDefinitionService recordTypeDefinitionService, TypeService typeService, RecordTypeFactory recordTypeFactory, FeatureToggleClient featureToggleClient) {
        this.recordRelationshipCfgService = recordRelationshipCfgService;
        this.recordRelationshipCfgToDtoConverter = recordRelationshipCfgToDtoConverter;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.typeService = typeService;
        this.recordTypeFactory = recordTypeFactory;
        this.featureToggleClient = featureToggleClient;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        check(value, 2, 2);
        // Any first argument that is not a record array, such as null, is treated as having no
        // existing relationships.
        Record[] existingRelationships = value[0].getValue() instanceof Record[] ? (Record[]) value[0].getValue() : new Record[0];
        DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(value[1]), typeService);

        RecordTypeDefinition recordTypeDefinition = recordTypeFactory.getRecordType(recordTypeDto).getDefinition();
        String recordTypeUuid = recordTypeDefinition.getUuid();

        // Convert Appian Records to ReadOnlyRecordRelationship objects
        Type DesignerDtoRecordRelationshipCfgType = Type.getType(DesignerDtoRecordRelationshipCfgConstants.QNAME);
        List<ReadOnlyRecordRelationship> existingRelationshipsList = Arrays.stream(existingRelationships)
                .map(DesignerDtoRecordRelationshipCfgType::valueOf)
                .map(ServerAPI::valueToTypedValue)
                .map(existingRelationshipTv -> new DesignerDtoRecordRelationshipCfg(existingRelationshipTv, typeService))
                .map(RecordRelationshipCfg::new)
                .collect(Collectors.toList());

        Map<String, ReadOnlyRecordTypeDefinition> recordTypeUuidToDefinitions = new HashMap<>();
        // pre-populate the map with the current record type definition
        recordTypeUuidToDefinitions.put(recordTypeDefinition.getUuid(), recordTypeDefinition);
        List<ReadOnlyRecordRelationship> suggestedRelationships = getSuggestedRelationships(recordTypeUuid, existingRelationshipsList, recordTypeUuidToDefinitions);
        // Target names come from the definition cache filled during suggestion. A DTO whose target
        // was never cached keeps no target name.
        TypedValue[] suggestedRelationshipsTv = recordRelationshipCfgToDtoConverter.convert(suggestedRelationships).stream().peek(dto -> {
            ReadOnlyRecordTypeDefinition readOnlyRecordTypeDefinition = recordTypeUuidToDefinitions.get(dto.getTargetRecordTypeUuid());
            if (readOnlyRecordTypeDefinition != null) {
                dto.setTargetRecordTypeName(readOnlyRecordTypeDefinition.getName());
            }
        })
                .map(IsTypedValue::toTypedValue).toArray(TypedValue[]::new);
        return Value.valueOf(context.getSession(), API.typedValueToValue(suggestedRelationshipsTv));
    }

    /**
     * The suggested relationships are calculated based on the incoming ("reversed" from the perspective of this RT)
     * relationships that point to this RT, and merging them with suggested relationships to the user RT.
     * <p>
     * Any relationship targeting the system documents RT is filtered out. If the relationship exists in the
     * existingRelationships list, it is also omitted.
     *
     * @param recordTypeUuid uuid of the current RT
     * @param existingRelationshipsList relationships the current RT already has
     * @param recordTypeUuidToDefinitions cache of RT definitions, filled in with the RTs referenced by the suggestions
     * @return the suggested relationships
     */
    public List<ReadOnlyRecordRelationship> getSuggestedRelationships(String recordTypeUuid, List<ReadOnlyRecordRelationship> existingRelationshipsList, Map<String, ReadOnlyRecordTypeDefinition> recordTypeUuidToDefinitions) {
        // get any incoming (reversed) relationships that point to this RT
        List<ReadOnlyRecordRelationship> suggestedRelationships = getRelationshipsWithTargetRecordType(recordTypeUuid, existingRelationshipsList).stream()
                .map(relationship -> reverseRelationship(relationship, recordTypeUuidToDefinitions)).filter(Objects::nonNull).collect(Collectors.toList());

        // if the RT has user fields, suggest relationships to the user RT and merge them with the suggested relationships
        List<ReadOnlyRecordRelationship> suggestedUserRelationships = new ArrayList<>();
        ReadOnlyRecordTypeDefinition userRecordType = getUserRecordType();

        // if the "user" RT is not available or not synced, or the RT in question is the user RT, we do not need to update.
        if (userRecordType != null && userRecordType.getIsReplicaEnabled() && !userRecordType.getUuid().equals(recordTypeUuid)) {
            // Cache the user record type so that eval can set its name on the suggested DTOs.
            recordTypeUuidToDefinitions.put(userRecordType.getUuid(), userRecordType);
            suggestedUserRelationships = getSuggestedRelationshipsToUserRecordType(recordTypeUuid, recordTypeUuidToDefinitions);
        }

        // Reversed incoming relationships come first. User-field suggestions are added only when
        // no reversed one has the same join fields. The result is then capped: with 45 existing
        // and 10 suggestions only the first 5 are kept, and with 60 existing the bound is max(0,
        // -10) = 0, so nothing is suggested.
        List<ReadOnlyRecordRelationship> suggestions = Stream.concat(
                        suggestedRelationships.stream(),
                        suggestedUserRelationships.stream().filter(relationship -> doesNotContainRelationship(suggestedRelationships, relationship))
                )
                .filter((relationship) -> doesNotContainRelationship(existingRelationshipsList, relationship) &&
                        targetRecordTypeIsNotSystemDocument(relationship))
                .collect(Collectors.toList());

        // Limit existing plus suggested relationships to MAX_SUGGESTED_RELATIONSHIPS
        return existingRelationshipsList.size() + suggestions.size() > MAX_SUGGESTED_RELATIONSHIPS
                ? suggestions.subList(0, Math.max(0, MAX_SUGGESTED_RELATIONSHIPS - existingRelationshipsList.size()))
                : suggestions;
    }

    // suggest a relationship to the user RT for every username field on this RT
    private List<ReadOnlyRecordRelationship> getSuggestedRelationshipsToUserRecordType(String recordTypeUuid, Map<String, ReadOnlyRecordTypeDefinition> recordTypeUuidToDefinitions) {
        // These keys pair by position with the values in the array below, so both must keep the
        // same order.
        final String[] RELATIONSHIP_CFG_KEYS = {
                "sourceRecordTypeFieldUuid",
                "targetRecordTypeFieldUuid",
                "targetRecordTypeUuid",
                "relationshipOperator",
                "relationshipType",
                "uuid"
        };

        // Expects the map to already hold the current record type's definition, which eval puts
        // there before calling. Only fields whose type equals the USERNAME type name string are
        // matched.
        List<ReadOnlyRecordSourceField> userFields = recordTypeUuidToDefinitions.get(recordTypeUuid).getRecordFieldsReadOnly().stream()
                .filter(recordField -> Type.USERNAME.getQName().toString().equals(recordField.getType())).toList();
        // Each call generates a new random uuid, so the same field yields a different uuid every
        // time. Duplicates are detected by join fields, never by uuid.
        return userFields.stream().map(userField -> new RecordRelationshipCfg(new ImmutableDictionary(RELATIONSHIP_CFG_KEYS, new Value[]{
                Type.STRING.valueOf(userField.getUuid()),
                Type.STRING.valueOf("SYSTEM_RECORD_TYPE_USER_FIELD_username"),
                Type.STRING.valueOf(KnownRecordType.USERS_RECORD_TYPE.getUuid()),
                Type.STRING.valueOf(RelationshipOperator.EQUALS.getText()),
                // For system record type, determine relationship type based on field uniqueness: one-to-one for unique fields, many-to-one for non-unique fields
                Type.STRING.valueOf( userField.getIsUnique() ? RelationshipType.ONE_TO_ONE.getText() : RelationshipType.MANY_TO_ONE.getText()),
                Type.STRING.valueOf(UUID.randomUUID().toString())
        }))).collect(Collectors.toList());
    }

    /**
     * Combines persisted relationships pointing at this record type with the caller's
     * relationships that point at itself, capped at MAX_SUGGESTED_RELATIONSHIPS before any
     * reversal.
     */
    private List<ReadOnlyRecordRelationship> getRelationshipsWithTargetRecordType(String recordTypeUuid, List<ReadOnlyRecordRelationship> existingRelationships) {
        List<ReadOnlyRecordRelationship> persistedRelationships = recordRelationshipCfgService.getRelationshipsWithTargetRecordType(recordTypeUuid);
        List<ReadOnlyRecordRelationship> selfRelationships = existingRelationships.stream().filter(relationship -> relationship.getTargetRecordTypeUuid().equals(recordTypeUuid)).collect(Collectors.toList());
        // Persisted relationships are passed second, so they win over a self relationship that has
        // the same uuid.
        List<ReadOnlyRecordRelationship> relationshipsWithTargetRecordType = combineRelationshipLists(selfRelationships,persistedRelationships);
        return relationshipsWithTargetRecordType.size() > MAX_SUGGESTED_RELATIONSHIPS
                ? relationshipsWithTargetRecordType.stream().limit(MAX_SUGGESTED_RELATIONSHIPS).collect(Collectors.toList())
                : relationshipsWithTargetRecordType;
    }

    /**
     * Merges two lists by uuid. An entry in listB replaces one in listA with the same uuid.
     */
    private List<ReadOnlyRecordRelationship> combineRelationshipLists(List<ReadOnlyRecordRelationship> listA, List<ReadOnlyRecordRelationship> listB) {
        // Relationships keyed by uuid, in insertion order
        Map<String, ReadOnlyRecordRelationship> relationshipsByUuid = new LinkedHashMap<>();

        // Relationships of listB replace those of listA with the same uuid
        listA.forEach(relationship -> {
            relationshipsByUuid.put(relationship.getUuid(), relationship);
        });

        listB.forEach(relationship -> {
            // Replacing an existing key in a LinkedHashMap keeps its first position. A persisted
            // relationship that overrides a self relationship therefore stays where the self
            // relationship was.
            relationshipsByUuid.put(relationship.getUuid(), relationship);
        });

        return new ArrayList<>(relationshipsByUuid.values());
    }

    // Given a ReadOnlyRecordRelationship that targets the current RecordType, return a new ReadOnlyRecordRelationship representing the inverted
    // relationship, or null if the source RecordType cannot be found. Invert all possible values (such as sourceRecordTypeFieldId -> targetRecordTypeFieldId) and have a
    // fresh RecordRelationshipCfg
    private ReadOnlyRecordRelationship reverseRelationship(ReadOnlyRecordRelationship relationship, Map<String, ReadOnlyRecordTypeDefinition> recordTypeUuidToDefinitions) {
        RecordRelationshipCfg reversedRelationship = new RecordRelationshipCfg();
        // Null when the source record type is missing or not accessible, in which case this
        // relationship is skipped.
        ReadOnlyRecordTypeDefinition sourceRecordType = getRecordType(relationship.getSourceRecordTypeId());
        // The target is the current record type, which eval placed in the cache beforehand.
        ReadOnlyRecordTypeDefinition targetRecordType = recordTypeUuidToDefinitions.get(relationship.getTargetRecordTypeUuid());
        if (sourceRecordType == null) {
            return null;
        }
        // populate the map with the source RT definition, which is the target of the reversed relationship.
        recordTypeUuidToDefinitions.putIfAbsent(sourceRecordType.getUuid(), sourceRecordType);

        // set the source & target RT fields and relationship types to the inverse of this RT's relationship.
        reversedRelationship.setTargetRecordTypeUuid(sourceRecordType.getUuid());
        reversedRelationship.setTargetRecordTypeFieldUuid(relationship.getSourceRecordTypeFieldUuid());
        reversedRelationship.setSourceRecordTypeFieldUuid(relationship.getTargetRecordTypeFieldUuid());
        reversedRelationship.setRelationshipType(relationship.getRelationshipType().getInverse());
        // A new uuid, so the reversed relationship never shares an identity with the relationship
        // it was built from.
        reversedRelationship.setUuid(UUID.randomUUID().toString());
        reversedRelationship.setUpdateBehavior(UpdateBehavior.defaultForRelationshipType(
                reversedRelationship.getRelationshipType(),
                relationship.getTargetRecordTypeFieldUuid(),
                targetRecordType.getRecordIdSourceField().getUuid(),
                featureToggleClient.isFeatureEnabled("ae.records-and-persistence.persistRecords.relatedRecords.ukRelationshipSupport")));
        return reversedRelationship;
    }

    /**
     * Returns null instead of throwing when the record type is missing or the user lacks
     * privileges.
     */
    private ReadOnlyRecordTypeDefinition getRecordType(Long recordTypeId) {
        try {
            return recordTypeDefinitionService.get(recordTypeId);
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            // Reference RT not found or not accessible, skip.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Could not get record type with id " + recordTypeId, e);
            }
            return null;
        }
    }

    /**
     * Returns null when the user record type is missing or not accessible; the caller then skips
     * the user-field suggestions.
     */
    private ReadOnlyRecordTypeDefinition getUserRecordType() {
        try {
            return recordTypeDefinitionService.getByUuid_readOnly(KnownRecordType.USERS_RECORD_TYPE.getUuid());
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            if (LOG.isDebugEnabled()) {
                LOG.error("Could not get User record type", e);
            }
            return null;
        }
    }

    /**
     * Two relationships count as the same when they share both join field uuids. Uuid, target
     * record type and relationship type are not compared.
     */
    private boolean doesNotContainRelationship(List<ReadOnlyRecordRelationship> relationshipsList, ReadOnlyRecordRelationship relationship) {
        return relationshipsList.stream()
                .noneMatch(currRelationship -> haveSameJoinFields(relationship, currRelationship));
    }

    /**
     * Drops suggestions that target the system documents record type.
     */
    private boolean targetRecordTypeIsNotSystemDocument(ReadOnlyRecordRelationship relationship) {
        return !KnownRecordType.DOCUMENTS_RECORD_TYPE.getUuid().equals(relationship.getTargetRecordTypeUuid());
    }

    private boolean haveSameJoinFields(ReadOnlyRecordRelationship relationship, ReadOnlyRecordRelationship otherRelationship) {
        return otherRelationship.getSourceRecordTypeFieldUuid().equals(relationship.getSourceRecordTypeFieldUuid())
                && otherRelationship.getTargetRecordTypeFieldUuid().equals(relationship.getTargetRecordTypeFieldUuid());
    }
}
