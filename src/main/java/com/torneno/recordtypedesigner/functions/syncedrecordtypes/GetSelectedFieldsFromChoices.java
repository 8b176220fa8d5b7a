/*
 * Picks the data choices that a set of selected field query infos point to inside a tree of
 * grouped dropdown choices. All three keyword arguments are required and must not be null. The
 * first is an array of query infos, the second the top-level choice records, and the third a
 * dictionary that maps each query info to a path of indexes into the tree. Each query info's path
 * is walked from the top level down. Results come back in the order of the query infos, and a
 * query info listed twice adds its choice twice.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceConstants;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceType;
import com.torneno.type.cdt.value.AbstractCdt;
import com.torneno.type.cdt.value.GroupedDropdownChoice;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * A function to return a set of selected fields from a set of grouped dropdown choices.
 */
public class GetSelectedFieldsFromChoices extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "getSelectedFieldsFromGroupedFieldChoices");
  /**
   * Used both to wrap each incoming choice record and to build the returned list type.
   */
  public static final Type GROUPED_CHOICE_FIELDS_TYPE = Type.getType(GroupedDropdownChoiceConstants.QNAME);
  private static final long serialVersionUID = 1L;

  private static final String PARAM_SELECTED_QUERY_INFOS = "fieldQueryInfos";
  private static final String PARAM_GROUPED_CHOICES = "groupedFieldChoices";
  private static final String PARAM_QUERY_INFO_TO_PATH = "queryInfoToPathMap";

  private final transient KeywordedFunctionHelper keywordHelper;

  public GetSelectedFieldsFromChoices() {
    keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_SELECTED_QUERY_INFOS)
        .requiredNotNull(PARAM_GROUPED_CHOICES)
        .requiredNotNull(PARAM_QUERY_INFO_TO_PATH)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Exactly three arguments are accepted.
    check(value, 3, 3);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    String[] selectedFieldQueryInfos = (String[]) params.getValue(PARAM_SELECTED_QUERY_INFOS).getValue();
    List<GroupedDropdownChoice> groupedFieldChoices = Arrays.stream((com.torneno.core.data.Record[]) params.getValue(PARAM_GROUPED_CHOICES).getValue())
        .map(groupedDropdownChoice -> new GroupedDropdownChoice(GROUPED_CHOICE_FIELDS_TYPE.valueOf(groupedDropdownChoice)))
        .toList();
    ImmutableDictionary queryInfoToPathMap = (ImmutableDictionary) params.getValue(PARAM_QUERY_INFO_TO_PATH).getValue();

    List<GroupedDropdownChoice> selectedFieldChoices = Lists.newArrayList();

    for (String selectedFieldQueryInfo : selectedFieldQueryInfos) {
      // A query info with no entry in the map, or with an empty path, is skipped.
      Integer[] groupedFieldChoicesIndices = (Integer[]) queryInfoToPathMap.getAtKey(selectedFieldQueryInfo);

      if (groupedFieldChoicesIndices == null || groupedFieldChoicesIndices.length == 0) {
        continue;
      }

      // A null result from a path that ends on a group is left out too.
      GroupedDropdownChoice dropdownChoice = traverseChoicePath(groupedFieldChoices, List.of(groupedFieldChoicesIndices));
      if (dropdownChoice != null) {
        selectedFieldChoices.add(dropdownChoice);
      }
    }

    // The selected choices are turned into values and returned as a list of the grouped dropdown
    // choice type. The list is empty when nothing matched.
    return GROUPED_CHOICE_FIELDS_TYPE.listOf().valueOf(
        selectedFieldChoices
            .stream()
            .map(AbstractCdt::toValue_Value)
            .toArray(Object[]::new)
    );
  }

  /**
   * The first index selects a choice at the current level. A data choice is returned at once, and
   * any indexes left over are ignored. A group passes the rest of the path to its children. For
   * example, with path [2, 0], choice 2 is a group and its child 0 is returned if that child is a
   * data choice. With path [2] alone, the recursion gets an empty path and returns null. An index
   * outside a level's size makes List.get throw.
   */
  private GroupedDropdownChoice traverseChoicePath(List<GroupedDropdownChoice> groupedFieldChoices, List<Integer> indices) {
    if (indices.isEmpty()) {
      return null;
    }

    GroupedDropdownChoice dataOrGroupNode = groupedFieldChoices.get(indices.get(0));

    if (GroupedDropdownChoiceType.DATA.equals(dataOrGroupNode.getChoiceType())) {
      return dataOrGroupNode;
    }

    return traverseChoicePath(dataOrGroupNode.getChildren(), indices.subList(1, indices.size()));
  }
}
