/*
 * Lists every relationship whose target is the given record type, labelled with the name of each
 * relationship's source record type. eval takes a single UUID argument, and
 * getExistingRelationships does the work. It loads the relationships from the relationship
 * service, then uses getAccessibleSourceRecordTypeIdToNameMap to fetch the definitions of their
 * source record types in one batched call. Next it converts the relationships to DTOs and sets
 * each source name. A source with no fetched definition gets a localized not-available text in
 * both its relationship name and its source name. The result goes back to the expression engine as
 * an array of typed values.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import com.torneno.core.API;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.text.BaseResourceAppianInternal;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.convert.RecordRelationshipCfgToDtoConverter;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.type.TypedValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

public class GetRelationshipsWithTargetRecordTypeFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getRelationshipsWithTargetRecordType");
    /**
     * The single keyword; eval reads it from value[0].
     */
    private static final String[] KEYWORDS = {"recordTypeUuid"};
    private static final String NOT_AVAILABLE_KEY = "sysrule.rtd_dataModel.selectedFieldsGrid.relationshipNotAvailable";
    private final RecordRelationshipCfgService recordRelationshipCfgService;
    private final RecordRelationshipCfgToDtoConverter recordRelationshipCfgToDtoConverter;
    private final RecordTypeDefinitionService recordTypeDefinitionService;
    private final ServiceContextProvider serviceContextProvider;

    public GetRelationshipsWithTargetRecordTypeFunction(RecordRelationshipCfgService recordRelationshipCfgService, RecordRelationshipCfgToDtoConverter recordRelationshipCfgToDtoConverter,
                                                        RecordTypeDefinitionService recordTypeDefinitionService,  ServiceContextProvider serviceContextProvider) {
        this.recordRelationshipCfgService = recordRelationshipCfgService;
        this.recordRelationshipCfgToDtoConverter = recordRelationshipCfgToDtoConverter;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.serviceContextProvider = serviceContextProvider;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Exactly one argument, the UUID of the target record type.
        check(value, 1, 1);
        String recordTypeUuid = Type.STRING.castStorage(value[0], context);
        // The expression environment's bundle control is passed along so the not-available text is
        // resolved from the resource bundles with the session locale.
        ResourceBundle.Control control = context.getExpressionEnvironment().getResourceBundleControl();
        return Value.valueOf(context.getSession(), API.typedValueToValue(getExistingRelationships(recordTypeUuid, control)));
    }

    /**
     * Public, so it can be called outside eval with an explicit UUID and bundle control; it
     * returns one typed value per converted relationship.
     */
    public TypedValue[] getExistingRelationships(String recordTypeUuid, ResourceBundle.Control control) {
        List<ReadOnlyRecordRelationship> relationshipsWithTargetRecordType = recordRelationshipCfgService.getAllRelationshipsWithTargetRecordType(recordTypeUuid);
        Map<Long, String> accessibleSourceRecordTypeIdToNameMap = getAccessibleSourceRecordTypeIdToNameMap(relationshipsWithTargetRecordType);
        // 1. Convert to DTO, 2. Set the source record type name (or the NOT_AVAILABLE_KEY resource), 3. Convert to TypedValue
        return recordRelationshipCfgToDtoConverter.convert(relationshipsWithTargetRecordType).stream().map(dto -> {
            // Relationships are matched to names by source record type id, so relationships that
            // share a source all get the same name or the same not-available text.
            String sourceRecordTypeName = accessibleSourceRecordTypeIdToNameMap.get(dto.getSourceRecordTypeId());
            if (sourceRecordTypeName == null) {
                // the source record type cannot be found or is not accessible, so both names show the "not available" text
                String notAvailable = BaseResourceAppianInternal.getResourceString(NOT_AVAILABLE_KEY, serviceContextProvider.get().getLocale(), control);
                dto.setName(notAvailable);
                dto.setSourceRecordTypeName(notAvailable);
            }
            else {
                dto.setSourceRecordTypeName(accessibleSourceRecordTypeIdToNameMap.get(dto.getSourceRecordTypeId()));
            }
            return dto.toTypedValue();
        }).toArray(TypedValue[]::new);
    }

    /**
     * Collects the source ids into a set, so each source record type is requested only once
     * however many relationships share it. Only definitions that the service returns get a map
     * entry. Any id with no returned definition has no entry, which getExistingRelationships
     * treats as not available. An empty relationship list gives an empty id set and so an empty
     * map.
     */
    public Map<Long, String> getAccessibleSourceRecordTypeIdToNameMap(List<ReadOnlyRecordRelationship> relationshipsWithTargetRecordType) {
        // Collect the source record type ids of the relationships
        Set<Long> sourceRecordTypeIds = relationshipsWithTargetRecordType.stream().map(ReadOnlyRecordRelationship::getSourceRecordTypeId).collect(Collectors.toSet());
        Map<Long, String> sourceRecordTypeIdToNames = new HashMap<>();
        // check if we can access the related source record types
        List<RecordTypeDefinition> sourceRecordTypeDefinitions = recordTypeDefinitionService.get(sourceRecordTypeIds);
        sourceRecordTypeDefinitions.stream().forEach(recordTypeDefinition -> {
            // Entries are keyed by definition id, which is what dto.getSourceRecordTypeId() is
            // looked up against.
            sourceRecordTypeIdToNames.put(recordTypeDefinition.getId(), recordTypeDefinition.getName());
        });
        return sourceRecordTypeIdToNames;
    }
}
