/*
 * Rebuilds a grouped dropdown choice provider after its analyst custom fields change. eval decodes
 * the provider into two plain maps: search keys to node paths, and query info keys to paths. It
 * then decodes the record type DTO and the analyst field records and has the node factory update
 * the choices. The updated choices are wrapped again with GetGroupDropdownRecordChoices, and the
 * same two map instances go to both the factory call and that rebuild.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceProviderConstants;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.search.GroupedDropdownChoiceFactory;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.GroupedDropdownChoice;
import com.torneno.type.cdt.value.GroupedDropdownChoiceCacheEntry;
import com.torneno.type.cdt.value.GroupedDropdownChoiceNodePath;
import com.torneno.type.cdt.value.GroupedDropdownChoiceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Given the cached search records and its analyst Field CDT, update Analyst fields.
 *
 * Parameters:
 *
 *      choiceProvider - the GroupedDropdownChoiceProvider to update
 *      recordTypeDto - the current working record type DTO
 *      analystCustomFields - List of the Analyst Fields Dto CDT
 *
 * Returns:
 *
 *      A GroupedDropdownChoiceProvider with the updated choices
 */
public class UpdateGroupDropdownChoiceCustomAttributesFunction extends Function {
  private static final long serialVersionUID = 1L;
  /**
   * These indexes must match the position of each name in KEYWORDS, so changing either needs the
   * other changed too.
   */
  public static final int CHOICES_PROVIDER_PARAM_INDEX = 0;
  public static final int RECORD_TYPE_PARAM_INDEX = 1;
  public static final int ACF_PARAM_INDEX = 2;
  public static final String CHOICE_PROVIDER_PARAM = "choiceProvider";
  public static final String RECORD_TYPE_DTO_PARAM = "recordTypeDto";
  public static final String ANALYST_FIELDS_PARAM = "analystCustomFields";

  public static final Id FN_ID = new Id(Domain.SYS, "updateGroupDropdownChoiceCustomAttributes");
  static final String[] KEYWORDS = {CHOICE_PROVIDER_PARAM, RECORD_TYPE_DTO_PARAM, ANALYST_FIELDS_PARAM};

  private final transient GroupedDropdownChoiceFactory nodeFactory;
  private final transient TypeService typeService;
  private final transient RecordTypeFactory recordTypeFactory;

  public UpdateGroupDropdownChoiceCustomAttributesFunction(
      GroupedDropdownChoiceFactory nodeFactory,
      TypeService typeService,
      RecordTypeFactory recordTypeFactory) {
    this.nodeFactory = nodeFactory;
    this.typeService = typeService;
    this.recordTypeFactory = recordTypeFactory;
    // Keywords are set here rather than by overriding getKeywords.
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] param, AppianScriptContext context) throws ScriptException {
    // Exactly three arguments are required.
    check(param, KEYWORDS.length, KEYWORDS.length);
    // The session is needed later to cast the query info path values to integer lists.
    Session session = context.getSession();

    GroupedDropdownChoiceProvider choiceProvider = getGroupedDropdownChoiceProviders(param);
    Map<String, List<List<Integer>>> searchCache = getFieldSearchCacheMap(choiceProvider);
    Map<String, List<Integer>> queryInfoToPathMap = getQueryInfoToPathMap(session, choiceProvider);

    RecordTypeDefinition rootRecordType = getRecordTypeDefinition(param);

    List<AnalystCustomFieldDto> analystCustomFields = getAnalystCustomFieldDtos(param);

    List<GroupedDropdownChoice> updatedChoices = nodeFactory.updateAnalystFieldChoices(
        rootRecordType,
        choiceProvider.getGroupedFieldChoices(),
        searchCache,
        queryInfoToPathMap,
        analystCustomFields);

    return GetGroupDropdownRecordChoices.getGroupedDropdownChoiceProvider(updatedChoices, searchCache, queryInfoToPathMap).toValue();
  }

  static GroupedDropdownChoiceProvider getGroupedDropdownChoiceProviders(Value<?>[] value) {
    // A value that is not a Record fails with a ClassCastException.
    com.torneno.core.data.Record providerRecord = (com.torneno.core.data.Record) value[CHOICES_PROVIDER_PARAM_INDEX].getValue();
    // Wraps the raw record as a value of the provider's type before building the provider.
    return new GroupedDropdownChoiceProvider(Type.getType(GroupedDropdownChoiceProviderConstants.QNAME).valueOf(providerRecord));
  }

  private RecordTypeDefinition getRecordTypeDefinition(Value<?>[] value) {
    DesignerDtoRecordType topRecordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(value[RECORD_TYPE_PARAM_INDEX]), typeService);
    return recordTypeFactory.getRecordType(topRecordTypeDto).getDefinition();
  }

  static List<AnalystCustomFieldDto> getAnalystCustomFieldDtos(Value<?>[] value) {
    // Each record becomes an AnalystCustomFieldDto in input order, and an empty array gives an
    // empty list.
    com.torneno.core.data.Record[] acfRecords = (com.torneno.core.data.Record[]) value[ACF_PARAM_INDEX].getValue();
    List<AnalystCustomFieldDto> analystCustomFields = new ArrayList<>();
    for (com.torneno.core.data.Record acfRecord : acfRecords) {
      analystCustomFields.add(new AnalystCustomFieldDto(
          Type
              .getType(AnalystCustomFieldDtoConstants.QNAME)
              .valueOf(acfRecord)));
    }
    return analystCustomFields;
  }

  /**
   * Maps each cache entry key to its node paths, each a list of integer indexes, held in a
   * LinkedList. For example, an entry "name" with paths [0,2] and [1] becomes "name" →
   * [[0,2],[1]]. A repeated key keeps the paths of the later entry.
   */
  public static Map<String, List<List<Integer>>> getFieldSearchCacheMap(GroupedDropdownChoiceProvider choiceProvider) {
    List<GroupedDropdownChoiceCacheEntry> searchCache = choiceProvider.getSearchCache();
    Map<String, List<List<Integer>>> fieldSearchCacheMap = new HashMap<>();
    searchCache.forEach(cacheEntry -> {
        List<List<Integer>> indexPathList = cacheEntry.getValue().stream()
            .map(GroupedDropdownChoiceNodePath::getNodePath)
            .collect(Collectors.toCollection(LinkedList::new));
        fieldSearchCacheMap.put(cacheEntry.getKey(), indexPathList);
    });
    return fieldSearchCacheMap;
  }

  public static Map<String, List<Integer>> getQueryInfoToPathMap(Session session, GroupedDropdownChoiceProvider choiceProvider) {
    // Unwraps the stored value twice, then through any variants, to reach the dictionary of query
    // info keys.
    Object topValue = choiceProvider.getQueryInfoToPathMap().getValue().getValue();
    ImmutableDictionary dictionary = getNestedDictionary(topValue);
    Map<String, List<Integer>> queryInfoToPathMap = new HashMap<>();
    String[] keys = dictionary.getKeys();
    // Keys and values are paired by index, which relies on getKeys and getValueAtIndex sharing one
    // order.
    for(int i = 0; i < keys.length; i++) {
      Value<?> value = dictionary.getValueAtIndex(i);
      queryInfoToPathMap.put(keys[i], getIntegerListFromValue(session, value));
    }
    return queryInfoToPathMap;
  }

  // Unwraps nested variants until the dictionary is reached
  private static ImmutableDictionary getNestedDictionary(Object topValue) {
    // Recursion stops only at an ImmutableDictionary; any other object must be a Variant, or the
    // cast fails.
    return topValue instanceof ImmutableDictionary
        ? (ImmutableDictionary) topValue
        : getNestedDictionary(((Variant) topValue).getValue());
  }

  private static List<Integer> getIntegerListFromValue(Session session, Value<?> value) {
    // The list returned by Stream.toList is unmodifiable, so later code cannot add to these paths
    // in place.
    return Stream.of(Type.LIST_OF_INTEGER.castStorage(value, session)).toList();
  }
}
