/*
 * Resolves display-label information for a field reached through a relationship path, which begins
 * at a record type. The result is returned as a map value. The record type value and the path are
 * turned into a record type definition and an array of uuids. A label map is then chosen in this
 * order: the result from the search-result option if one is given, otherwise a matching analyst
 * custom field, otherwise the helper's plain or title-cased field label map. Any exception is
 * turned into a map with success false and a partial path label instead of being thrown.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.lor.records.RecordSearchResultOption;
import com.torneno.expr.server.ServerAPI;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.userFilters.GetFieldLabelFromRelationshipPathHelper;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Derives field label information from a list of relationship uuids
 * and a target field uuid.
 */
public class GetTargetFieldInfoFromRelationshipPathFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "rtd_getTargetFieldInfoFromRelationshipPath");
    /**
     * Keyword order matches the argument indexes read in eval: 0 record type, 1 path, 2 field
     * uuid, 3 title-case flag, 4 analyst custom fields, 5 search result option.
     */
    private static final String[] KEYWORDS = new String[] { "recordType", "relationshipPath", "fieldUuid", "shouldUseSimplifiedTitleCase", "analystCustomFields", "searchResultOption" };
    private static final Logger LOG = Logger.getLogger(GetTargetFieldInfoFromRelationshipPathFunction.class);
    private static final long serialVersionUID = 1L;

    private transient RecordTypeFactory recordTypeFactory;
    private transient TypeService typeService;
    private transient GetFieldLabelFromRelationshipPathHelper helper;

    public GetTargetFieldInfoFromRelationshipPathFunction(RecordTypeFactory recordTypeFactory, TypeService typeService, GetFieldLabelFromRelationshipPathHelper helper) {
        this.recordTypeFactory = recordTypeFactory;
        this.typeService = typeService;
        this.helper = helper;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(final EvalPath evalPath, final Value[] value, final AppianScriptContext context) {
        // The first three keywords are required and the last three are optional, so each later
        // index is read only after a value.length guard.
        check(value, 3, 6);

        // Declared outside the try so the catch branch can pass it to
        // buildPartialRelationshipPath. Nothing in this method adds entries to it.
        final Map<String, String> relationshipUuidsToNames = new HashMap<>();
        // A null path becomes an empty array, so the helper calls and the failure branch always
        // get a non-null array.
        String[] relationshipPath = Type.LIST_OF_STRING.castStorage(value[1], context) == null
            ? new String[0]
            : Type.LIST_OF_STRING.castStorage(value[1], context);
        // The flag counts as false when the fourth argument is omitted.
        boolean shouldUseSimplifiedTitleCase = value.length > 3 && value[3].booleanValue();
        try {
            DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(value[0]), typeService);
            String targetFieldUuid = Type.STRING.castStorage(value[2], context);

            RecordTypeDefinition recordTypeDefinition = recordTypeFactory.getRecordType(recordTypeDto).getDefinition();

            // Null means no label map has been chosen yet. Each later branch checks or overwrites
            // it, which gives the precedence order.
            ImmutableDictionary fieldLabelMap = null;

            if (value.length > 4) {
                // Only the first custom field whose uuid equals the target field uuid is used. If
                // none matches, the map stays null and falls through to the default below.
                List<AnalystCustomFieldDto> analystCustomFields = MiningDataUtils.getAnalystCustomFieldsFromValue(value[4]);
                fieldLabelMap = analystCustomFields
                    .stream()
                    .filter(acf -> targetFieldUuid.equals(acf.getUuid()))
                    .findFirst()
                    .map(acf -> helper.getFieldLabelMap_analystCustomField(acf))
                    .orElse(null);
            }
            
            // A non-null search result option always replaces any map picked from the analyst
            // custom fields.
            if (value.length > 5 && value[5] != null && !value[5].isNull()) {
                fieldLabelMap = helper.getFieldLabelMap_searchResult(recordTypeDefinition, relationshipPath, targetFieldUuid, RecordSearchResultOption.getEnum(Type.STRING.castStorage(value[5], context)).get());
            }
            
            // This runs only when neither optional source gave a map. The fourth argument picks
            // the title-cased variant.
            if (fieldLabelMap == null) {
                fieldLabelMap = shouldUseSimplifiedTitleCase
                ? helper.getTitleCasedFieldLabelMap(recordTypeDefinition, relationshipPath, targetFieldUuid)
                : helper.getFieldLabelMap(recordTypeDefinition, relationshipPath, targetFieldUuid);
            }

            return Type.MAP.valueOf(fieldLabelMap);
        } catch (Exception e) {
            debugLog("Unable to determine field info from RLS config: ", e);
            String unfinishedRelationshipPath = helper.buildPartialRelationshipPath(relationshipPath, relationshipUuidsToNames);
            debugLog("Unable to resolve source field for relationship path [" + unfinishedRelationshipPath + "]", null);
            return Type.MAP.valueOf(ImmutableDictionary.of(
                "success", Value.FALSE,
                "displayLabel", Type.STRING.valueOf(unfinishedRelationshipPath)
            ));
        }
    }

    /**
     * Logs only at debug level. A null throwable is passed for plain messages that have no
     * exception.
     */
    private void debugLog(String message, Throwable t) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(message, t);
        }
    }
}
