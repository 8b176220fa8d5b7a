/*
 * Builds the nested record-field picker choices for an expression call. The function reads
 * positional arguments, one per entry in KEYWORDS, and turns each into a typed search setting,
 * using a default when the argument is missing or null. It packs those settings into a
 * RecordFieldSearchController and passes it, with a node factory, to the injected choices
 * generator. The resulting NestedChoice objects are returned as a list value of the nested choice
 * type. eval always passes a null search cache and a null query-info-to-path map to
 * initRecordFieldSearchController, which is package-visible and can be called with both.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.API;
import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.core.expr.portable.cdt.NestedChoiceConstants;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.RecordFieldPickerChoicesGenerator;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.search.NestedChoiceNodeFactory;
import com.torneno.record.search.RecordFieldSearchController;
import com.torneno.record.search.RecordFieldSearchControllerBuilder;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.AbstractCdt;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.type.cdt.NestedChoice;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class GetRecordFieldPickerChoices extends Function {

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "getRecordFieldPickerChoices");

  /**
   * Resolved once when the class loads; eval uses it to type the returned list of choices.
   */
  private static final Long NESTED_CHOICE_LIST_TYPE_ID = Type.getType(NestedChoiceConstants.QNAME).listOf().getTypeId();

  /**
   * Position in this array is the argument index read in initRecordFieldSearchController, so the
   * order must not change. There are 29 keywords, so the last index is 28, and a new keyword needs
   * the next index read there.
   */
  static final String[] KEYWORDS = {
      "recordTypeUuid",
      "relationshipPath",
      "selectionLabel",
      "maxRelationshipDepth",
      "relationshipTypes",
      "allowedTypes",
      "excludeTypeInfo",
      "omitQueryTimeCustomFields",
      "selectedLabels",
      "requiredRelationshipType",
      "topRecordType",
      "baseRecordTypeUuid",
      "shouldUseFriendlyName",
      "includeBaseRecordId",
      "filterRecordTypesNotVisibleInDataFabric",
      "requireDataStewardAccess",
      "omitAllCustomFields",
      "excludedRelationshipUuids",
      "includeTransformationRecordTypes",
      "analystCustomFields",
      "omitSecuredFields",
      "omitLongTextFields",
      "omitNonUniqueFields",
      "includeSemanticSearchResults", // default false
      "fullDepthTraversal", // default false
      "semanticSearchFieldUuids", // default []
      "hasValidUiRecordFieldMetadata",
      "filterCircularRelationships",
      "queryInfoToFieldRenameMap" // default null
  };

  /**
   * The collaborators are transient, so Java serialization of the function leaves them out.
   */
  private final transient RecordFieldPickerChoicesGenerator choicesGenerator;
  private final transient TypeService typeService;
  private final transient RecordTypeFactory recordTypeFactory;
  private final transient NestedChoiceNodeFactory nodeFactory;

  public GetRecordFieldPickerChoices(RecordFieldPickerChoicesGenerator choicesGenerator, TypeService typeService, RecordTypeFactory recordTypeFactory) {
    this.choicesGenerator = choicesGenerator;
    this.typeService = typeService;
    this.recordTypeFactory = recordTypeFactory;
    // Built from the same type service given to the constructor and reused for every call to
    // generateChoices.
    this.nodeFactory = new NestedChoiceNodeFactory(typeService);
    // Registers the keyword names in the same order as the indexes read below.
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    // Neither a search cache nor a query-info-to-path map exists in a plain expression call, so
    // both are null here.
    RecordFieldSearchController searchParameters = initRecordFieldSearchController(value, context, null, null);
    List<NestedChoice> nestedChoices = this.choicesGenerator.generateChoices(searchParameters, nodeFactory);

    // Each choice is converted to a typed value, and the array is wrapped as a list of
    // NestedChoice for the caller's session.
    return Value.valueOf(context.getSession(),
        API.javaToCore(
            NESTED_CHOICE_LIST_TYPE_ID,
            nestedChoices.stream().map(AbstractCdt::toTypedValue_Value).toArray(Object[]::new)
        )
    );
  }

  RecordFieldSearchController initRecordFieldSearchController(Value[] value, AppianScriptContext context, Map<String, ?> searchCache, Map<String, List<Integer>> queryInfoToPathMap) {
    // The call is given 11 as the lower bound and the keyword count as the upper bound. Indexes 1
    // to 10 are read straight from the array below, which relies on those first eleven positions
    // being present.
    check(value, 11, KEYWORDS.length);

    String recordTypeUuid = (String) getValueOrDefault(value, 0, "");

    // Defaults to an empty list. When given, the list wraps the cast array and has a fixed size.
    List<String> relationshipPath = new ArrayList<>();
    if (value[1] != null && !value[1].isNull()) {
      relationshipPath = Arrays.asList(Type.LIST_OF_STRING.castStorage(value[1], context));
    }

    String selectionLabel = (String) getValueOrDefault(value, 2, "");
    Integer maxRelationshipDepth = (Integer) getValueOrDefault(value, 3, null);

    // Unlike the other list settings, this stays null rather than empty when the argument is
    // absent.
    String[] relationshipTypes = null;
    if (value[4] != null && !value[4].isNull()) {
      relationshipTypes = Type.LIST_OF_STRING.castStorage(value[4], context);
    }

    // With no allowed types given, Type.getType receives an empty id array.
    Integer[] allowedTypeIds = new Integer[0];
    if (value[5] != null && !value[5].isNull()) {
      allowedTypeIds = Type.LIST_OF_INTEGER.castStorage(value[5], context);
    }
    Type<?>[] typesArray = Type.getType(allowedTypeIds);
    List<Type<?>> allowedTypes = Arrays.stream(typesArray).collect(Collectors.toList());

    // Flags compare the argument with BOOLEAN_TRUE. The 0L default makes a missing or null flag
    // false.
    boolean excludeTypeInfo = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 6, 0L));
    boolean omitQueryTimeCustomFields = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 7, 0L));

    List<String> selectedLabels = new ArrayList<>();
    if (value[8] != null && !value[8].isNull()) {
      selectedLabels = Arrays.asList(Type.LIST_OF_STRING.castStorage(value[8], context));
    }

    String requiredRelationshipType = (String) getValueOrDefault(value, 9, null);

    Value topRecordTypeDtoValue = value[10];
    RecordTypeDefinition topRecordTypeFragment = null;
    // The designer DTO is rebuilt from the argument's typed value, and only the definition of the
    // record type made from it is kept.
    if (topRecordTypeDtoValue != null && !topRecordTypeDtoValue.isNull()) {
      DesignerDtoRecordType topRecordTypeDto = new DesignerDtoRecordType(
          ServerAPI.valueToTypedValue(topRecordTypeDtoValue),
          typeService
      );
      topRecordTypeFragment = recordTypeFactory.getRecordType(topRecordTypeDto).getDefinition();
    }

    // Falls back to recordTypeUuid. For example, if argument 11 is omitted and recordTypeUuid is
    // "abc", the base uuid is also "abc".
    String baseRecordTypeUuid = (String) getValueOrDefault(value, 11, recordTypeUuid);
    boolean shouldUseFriendlyName = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 12, 0L));
    boolean includeBaseRecordId = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 13, 0L));
    boolean filterRecordTypesNotVisibleInDataFabric = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 14, 0L));
    boolean requireDataStewardAccess = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 15, 0L));

    boolean omitAllCustomFields = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 16, 0L));

    // The array cast means the argument must hold strings. The list that results has a fixed size.
    List<String> excludedRelationshipUuids = Arrays.asList((String[]) getValueOrDefault(value, 17, new String[0]));
    boolean includeTransformationRecordTypes = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 18, 0L));

    // Each record is wrapped as an AnalystCustomFieldDto through the DTO's registered type. An
    // absent argument gives an empty list.
    List<AnalystCustomFieldDto> analystCustomFields = Arrays.stream((com.torneno.core.data.Record[]) getValueOrDefault(value, 19, new com.torneno.core.data.Record[0]))
        .map(analystCustomFieldRecord -> new AnalystCustomFieldDto(
            Type.getType(AnalystCustomFieldDtoConstants.QNAME).valueOf(analystCustomFieldRecord)
        ))
        .collect(Collectors.toList());

    boolean omitSecuredFields = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 20, 0L));
    // Unlike the other flags, this one defaults to true, so long text fields are left out unless
    // the caller passes false.
    boolean omitLongTextFields = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 21, Constants.BOOLEAN_TRUE));
    boolean omitNonUniqueFields = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 22, 0L));

    boolean includeSemanticSearchResults = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 23, 0L));
    boolean fullDepthTraversal = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 24, 0L));

    Set<String> semanticSearchFieldUuids = Set.of();
    // Tests the raw payload for null instead of calling isNull, and guards the index because the
    // argument is optional. The HashSet drops repeated uuids, so ["a","a","b"] becomes a set of
    // two.
    boolean searchFieldUuidsValueIsNotNull = value.length > 25 && value[25] != null && value[25].getValue() != null;
    if (searchFieldUuidsValueIsNotNull) {
      semanticSearchFieldUuids = new HashSet<>(
          List.of(Type.LIST_OF_STRING.castStorage(value[25], context))
      );
    }

    boolean hasValidUiRecordFieldMetadata = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 26, 0L));
    boolean filterCircularRelationships = Constants.BOOLEAN_TRUE.equals(getValueOrDefault(value, 27, 0L));

    // When the argument is not passed at all, the map is null. When it is passed as null,
    // getQueryInfoToFieldRenameMap returns an empty map instead.
    Map<String, String> queryInfoToFieldRenameMap = value.length <= 28 ? null : getQueryInfoToFieldRenameMap(context.getSession(), value[28]);

    // The locale is taken from the evaluation context, not from an argument.
    return RecordFieldSearchControllerBuilder.newBuilder()
        .recordTypeUuid(recordTypeUuid)
        .relationshipPath(relationshipPath)
        .selectionLabel(selectionLabel)
        .maxRelationshipDepth(maxRelationshipDepth)
        .relationshipTypes(relationshipTypes)
        .allowedTypes(allowedTypes)
        .excludeTypeInfo(excludeTypeInfo)
        .omitQueryTimeCustomFields(omitQueryTimeCustomFields)
        .requiredRelationshipType(requiredRelationshipType)
        .selectedLabels(selectedLabels)
        .topRecordTypeFragment(topRecordTypeFragment)
        .baseRecordTypeUuid(baseRecordTypeUuid)
        .locale(context.getLocale())
        .shouldUseFriendlyName(shouldUseFriendlyName)
        .includeBaseRecordId(includeBaseRecordId)
        .filterRecordTypesNotVisibleInDataFabric(filterRecordTypesNotVisibleInDataFabric)
        .requireDataStewardAccess(requireDataStewardAccess)
        .omitAllCustomFields(omitAllCustomFields)
        .excludedRelationshipUuids(excludedRelationshipUuids)
        .includeTransformationRecordTypes(includeTransformationRecordTypes)
        .analystCustomFields(analystCustomFields)
        .omitSecuredFields(omitSecuredFields)
        .omitLongTextFields(omitLongTextFields)
        .omitNonUniqueFields(omitNonUniqueFields)
        .includeSemanticSearchResults(includeSemanticSearchResults)
        .fullDepthTraversal(fullDepthTraversal)
        .semanticSearchFieldUuids(semanticSearchFieldUuids)
        .searchCache(searchCache)
        .hasValidUiRecordFieldMetadata(hasValidUiRecordFieldMetadata)
        .filterCircularRelationships(filterCircularRelationships)
        .queryInfoToPathMap(queryInfoToPathMap)
        .queryInfoToFieldRenameMap(queryInfoToFieldRenameMap)
        .build();
  }

  /**
   * Returns the default when the index is past the end of the array or the slot is null or
   * null-valued. For example, with 20 arguments, index 21 returns defaultValue without touching
   * the array.
   */
  static Object getValueOrDefault(Value[] values, int index, Object defaultValue) {
    if (values.length <= index) {
      return defaultValue;
    }
    return values[index] != null && !values[index].isNull() ? values[index].getValue() : defaultValue;
  }

  /**
   * Converts the given dictionary of query infos to renamed field names into a string map; an empty map when no
   * value is given.
   */
  private Map<String, String> getQueryInfoToFieldRenameMap(Session session, Value<?> value) {
    if (value == null || value.isNull()) {
      return Collections.emptyMap();
    }

    // Keys and values are paired by position, and each value is stored as its toString form.
    ImmutableDictionary dictionary = Type.MAP.castStorage(value, session);
    Map<String, String> queryInfoToFieldRenameMap = new HashMap<>();
    String[] keys = dictionary.getKeys();
    for (int i = 0; i < keys.length; i++) {
      Value<?> mapValue = dictionary.getValueAtIndex(i);
      queryInfoToFieldRenameMap.put(keys[i], mapValue.toString());
    }
    return queryInfoToFieldRenameMap;
  }

  /**
   * Package-visible access to the injected generator.
   */
  RecordFieldPickerChoicesGenerator getChoicesGenerator() {
    return choicesGenerator;
  }
}
