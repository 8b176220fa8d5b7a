/*
 * Builds the grouped dropdown choices for picking record fields, reusing
 * GetRecordFieldPickerChoices for argument handling and choice generation. eval creates two empty
 * maps per call and passes them to that function's search controller setup. It then generates the
 * choices with the grouped-choice node factory and packs the choices, plus any map that is not
 * empty, into a GroupedDropdownChoiceProvider value. The static helpers turn the maps of integer
 * index paths into CDT objects and expression values.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.search.GroupedDropdownChoiceFactory;
import com.torneno.record.search.RecordFieldSearchController;
import com.torneno.type.cdt.value.GroupedDropdownChoice;
import com.torneno.type.cdt.value.GroupedDropdownChoiceCacheEntry;
import com.torneno.type.cdt.value.GroupedDropdownChoiceNodePath;
import com.torneno.type.cdt.value.GroupedDropdownChoiceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class GetGroupDropdownRecordChoices extends Function {
    private static final long serialVersionUID = 1;

    public static final Id FN_ID = new Id(Domain.SYS, "getGroupDropdownRecordChoices");

    private final GetRecordFieldPickerChoices recordFieldPickerChoicesFunc;
    private final transient GroupedDropdownChoiceFactory nodeFactory;

    public GetGroupDropdownRecordChoices(
            GroupedDropdownChoiceFactory groupedDropdownChoiceFactory,
            GetRecordFieldPickerChoices recordFieldPickerChoicesFunc
    ) {
        this.recordFieldPickerChoicesFunc = recordFieldPickerChoicesFunc;
        this.nodeFactory = groupedDropdownChoiceFactory;
        // Uses the same keywords as GetRecordFieldPickerChoices, since the arguments are handed to
        // that function unchanged.
        setKeywords(GetRecordFieldPickerChoices.KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // this map maintains a cache of all the filtered fields and the hierarchical path to each field based on the search query
        Map<String, List<List<Integer>>> searchCache = new HashMap<>();
        // this map maintains an association between prepared queries and their hierarchical field path so we can determine the fields
        // that must have filters applied in order to fulfill this request
        Map<String, List<Integer>> queryInfoToPathMap = new HashMap<>();

        // The maps go in before the choices are generated and are read only afterwards, so the
        // order of these three steps must stay; each call gets its own fresh maps.
        RecordFieldSearchController searchParameters = recordFieldPickerChoicesFunc.initRecordFieldSearchController(value, context, searchCache, queryInfoToPathMap);
        List<GroupedDropdownChoice> dropdownChoices = recordFieldPickerChoicesFunc.getChoicesGenerator().generateChoices(searchParameters, this.nodeFactory);
        GroupedDropdownChoiceProvider choiceProviderDto = getGroupedDropdownChoiceProvider(dropdownChoices, searchCache, queryInfoToPathMap);

        return choiceProviderDto.toValue();
    }

    static GroupedDropdownChoiceProvider getGroupedDropdownChoiceProvider(List<GroupedDropdownChoice> dropdownChoices,
                                                                          Map<String, List<List<Integer>>> searchCache,
                                                                          Map<String, List<Integer>> queryInfoToPathMap) {
        GroupedDropdownChoiceProvider choiceProviderDto = new GroupedDropdownChoiceProvider();
        choiceProviderDto.setGroupedFieldChoices(dropdownChoices);
        // An empty or null map leaves the provider's search cache or path map unset, rather than
        // setting it to an empty value.
        if (!CollectionUtils.isEmpty(searchCache)) {
            List<GroupedDropdownChoiceCacheEntry> cacheEntries = convertSearchCacheToValue(searchCache);
            choiceProviderDto.setSearchCache(cacheEntries);
        }
        if (!CollectionUtils.isEmpty(queryInfoToPathMap)) {
            Value<?> mapValue = Type.MAP.valueOf(ImmutableDictionary.of(convertQueryInfoToPathMapToValue(queryInfoToPathMap)));
            choiceProviderDto.setQueryInfoToPathMap(mapValue);
        }
        return choiceProviderDto;
    }

    /**
     * Each cache key becomes one GroupedDropdownChoiceCacheEntry whose value holds one node path
     * per index path, e.g. key "name" with paths [[1,2],[3]] gives one entry with two node paths.
     */
    static List<GroupedDropdownChoiceCacheEntry> convertSearchCacheToValue(Map<String, List<List<Integer>>> searchCache) {
        List<GroupedDropdownChoiceCacheEntry> searchCacheEntries = new ArrayList<>();
        for (Map.Entry<String, List<List<Integer>>> entry : searchCache.entrySet()) {
            GroupedDropdownChoiceCacheEntry cacheEntry = new GroupedDropdownChoiceCacheEntry();
            cacheEntry.setKey(entry.getKey());
            cacheEntry.setValue(convertIndexPathListToValue(entry.getValue()));
            searchCacheEntries.add(cacheEntry);
        }
        return searchCacheEntries;
    }

    private static List<GroupedDropdownChoiceNodePath> convertIndexPathListToValue(List<List<Integer>> indexPathList) {
        // Stream.toList keeps the order of the index paths and returns an unmodifiable list.
        return indexPathList.stream().map(GetGroupDropdownRecordChoices::convertIndexPathToNodePath).toList();
    }

    private static GroupedDropdownChoiceNodePath convertIndexPathToNodePath(List<Integer> indexPath) {
        GroupedDropdownChoiceNodePath nodePath = new GroupedDropdownChoiceNodePath();
        nodePath.setNodePath(indexPath);
        return nodePath;
    }

    /**
     * Each key maps to a list-of-integer value, e.g. {"q1": [2, 4]} becomes "q1" mapped to the
     * integer list 2, 4; entries are visited in HashMap order, which is not fixed.
     */
    static Map<String, Value> convertQueryInfoToPathMapToValue(Map<String, List<Integer>> queryInfoToIndexPathsMap) {
        Map<String, Value> output = new HashMap<>();
        for (Map.Entry<String, List<Integer>> entry : queryInfoToIndexPathsMap.entrySet()) {
            Value<?> indexPathListValue = convertQueryInfoToPathMapToValue(entry.getValue());
            output.put(entry.getKey(), indexPathListValue);
        }
        return output;
    }

    /**
     * Overload for a single path, called once per entry by the map version above.
     */
    private static Value<?> convertQueryInfoToPathMapToValue(List<Integer> indexPath) {
        return Type.LIST_OF_INTEGER.valueOf(indexPath.toArray(new Integer[0]));
    }
}
