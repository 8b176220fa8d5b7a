/*
 * Rebuilds a grouped dropdown choice provider so its choice labels reflect a caller-supplied map
 * of field UUIDs to names. eval reads the provider and its field search cache through helpers on
 * UpdateGroupDropdownChoiceCustomAttributesFunction, turns the second argument into a plain string
 * map, and passes the existing choices, cache and map to the factory's updateChoiceLabels. The
 * returned choices are wrapped in a new provider that reuses the same search cache and takes over
 * the original provider's query-info-to-path map.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.record.search.GroupedDropdownChoiceFactory;
import com.torneno.type.cdt.value.GroupedDropdownChoice;
import com.torneno.type.cdt.value.GroupedDropdownChoiceProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateGroupDropdownChoiceLabelsFunction extends Function {
    private static final long serialVersionUID = 1L;
    /**
     * Must match the position of ATTR_NAMES_PARAM in KEYWORDS, so value[1] is the UUID-to-name map
     * argument.
     */
    public static final int ATTR_NAMES_PARAM_INDEX = 1;
    public static final String ATTR_NAMES_PARAM = "fieldUuidToNameMap";
    public static final Id FN_ID = new Id(Domain.SYS, "updateGroupDropdownChoiceLabels");

    static final String[] KEYWORDS = {"choiceProvider", ATTR_NAMES_PARAM};

    private final transient GroupedDropdownChoiceFactory nodeFactory;

    public UpdateGroupDropdownChoiceLabelsFunction(GroupedDropdownChoiceFactory nodeFactory) {
        this.nodeFactory = nodeFactory;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Passing KEYWORDS.length as both minimum and maximum means exactly two arguments are
        // accepted.
        check(value, KEYWORDS.length, KEYWORDS.length);
        Session session = context.getSession();
        GroupedDropdownChoiceProvider choiceProvider = UpdateGroupDropdownChoiceCustomAttributesFunction.
                getGroupedDropdownChoiceProviders(value);
        Map<String, List<List<Integer>>> searchCache =
                UpdateGroupDropdownChoiceCustomAttributesFunction.getFieldSearchCacheMap(choiceProvider);
        Map<String, String> fieldUuidToNameMap = getFieldUuidToNameMap(session, value);
        List<GroupedDropdownChoice> updatedChoices = nodeFactory.updateChoiceLabels(choiceProvider.getGroupedFieldChoices(), searchCache, fieldUuidToNameMap);
        // The same searchCache goes to both the label update and the rebuilt provider, and null is
        // passed as the third argument.
        GroupedDropdownChoiceProvider updatedChoiceProvider = GetGroupDropdownRecordChoices.getGroupedDropdownChoiceProvider(updatedChoices, searchCache, null);
        // The rebuilt provider does not carry the original's query-info-to-path map unless it is
        // copied here, so it would be lost without this step.
        updatedChoiceProvider.setQueryInfoToPathMap(choiceProvider.getQueryInfoToPathMap());
        return updatedChoiceProvider.toValue();
    }

    /**
     * Casts the second argument to a dictionary in the session, then copies each entry by index
     * into a HashMap. Each value is stored as its toString() form.
     */
    private Map<String, String> getFieldUuidToNameMap(Session session, Value<?>[] value) {
        ImmutableDictionary dictionary = Type.MAP.castStorage(value[ATTR_NAMES_PARAM_INDEX], session);
        Map<String, String> fieldUuidToNameMap = new HashMap<>();
        String[] keys = dictionary.getKeys();
        // Keys and values are read by the same index i, which keeps every key paired with its own
        // value.
        for (int i = 0; i < keys.length; i++) {
            Value<?> mapValue = dictionary.getValueAtIndex(i);
            fieldUuidToNameMap.put(keys[i], mapValue.toString());
        }
        return fieldUuidToNameMap;
    }
}
