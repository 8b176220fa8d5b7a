// Stand-in for the platform: makes and updates the GroupedDropdownChoice nodes of the grouped record field picker.
package com.torneno.record.search;

import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.GroupedDropdownChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class GroupedDropdownChoiceFactory {
  // The value is the query info: the relationship uuids and the field uuid joined by "/".
  public GroupedDropdownChoice dataChoice(String label, String queryInfo) {
    GroupedDropdownChoice choice = new GroupedDropdownChoice(null);
    choice.setLabel(label);
    choice.setValue(queryInfo);
    choice.setChoiceType(GroupedDropdownChoiceType.DATA);
    return choice;
  }

  public GroupedDropdownChoice groupChoice(String label, String relationshipUuid, List<GroupedDropdownChoice> children) {
    GroupedDropdownChoice choice = new GroupedDropdownChoice(null);
    choice.setLabel(label);
    choice.setValue(relationshipUuid);
    choice.setChoiceType(GroupedDropdownChoiceType.GROUP);
    choice.setChildren(children);
    return choice;
  }

  // Refills the maps: lower-case DATA label to its 0-based paths, query info to its path.
  public void index(List<GroupedDropdownChoice> choices, Map<String, List<List<Integer>>> searchCache,
      Map<String, List<Integer>> queryInfoToPathMap) {
    if (searchCache != null) {
      searchCache.clear();
    }
    if (queryInfoToPathMap != null) {
      queryInfoToPathMap.clear();
    }
    index(choices, List.of(), searchCache, queryInfoToPathMap);
  }

  private void index(List<GroupedDropdownChoice> choices, List<Integer> parentPath,
      Map<String, List<List<Integer>>> searchCache, Map<String, List<Integer>> queryInfoToPathMap) {
    for (int i = 0; i < choices.size(); i++) {
      GroupedDropdownChoice choice = choices.get(i);
      List<Integer> path = new ArrayList<>(parentPath);
      path.add(i);
      if (choice.getChoiceType() == GroupedDropdownChoiceType.GROUP) {
        index(choice.getChildren(), path, searchCache, queryInfoToPathMap);
        continue;
      }
      if (searchCache != null) {
        searchCache.computeIfAbsent(choice.getLabel().toLowerCase(Locale.ROOT), key -> new ArrayList<>()).add(path);
      }
      if (queryInfoToPathMap != null) {
        queryInfoToPathMap.put(choice.getValue(), path);
      }
    }
  }

  // The earlier analyst fields (top-level choices that are not root fields) give way to the given ones, before the groups.
  public List<GroupedDropdownChoice> updateAnalystFieldChoices(RecordTypeDefinition rootRecordType,
      List<GroupedDropdownChoice> choices, Map<String, List<List<Integer>>> searchCache,
      Map<String, List<Integer>> queryInfoToPathMap, List<AnalystCustomFieldDto> analystCustomFields) {
    Set<String> rootFieldUuids = rootRecordType.getRecordFieldsReadOnly().stream()
        .map(ReadOnlyRecordSourceField::getUuid).collect(Collectors.toSet());
    List<GroupedDropdownChoice> updated = new ArrayList<>();
    List<GroupedDropdownChoice> groups = new ArrayList<>();
    for (GroupedDropdownChoice choice : choices) {
      if (choice.getChoiceType() == GroupedDropdownChoiceType.GROUP) {
        groups.add(choice);
      } else if (rootFieldUuids.contains(choice.getValue())) {
        updated.add(choice);
      }
    }
    analystCustomFields.forEach(field -> updated.add(dataChoice(field.getName(), field.getUuid())));
    updated.addAll(groups);
    index(updated, searchCache, queryInfoToPathMap);
    return updated;
  }

  // The field uuid is the last part of a DATA choice's query info.
  public List<GroupedDropdownChoice> updateChoiceLabels(List<GroupedDropdownChoice> choices,
      Map<String, List<List<Integer>>> searchCache, Map<String, String> fieldUuidToNameMap) {
    relabel(choices, fieldUuidToNameMap);
    index(choices, searchCache, null);
    return choices;
  }

  private void relabel(List<GroupedDropdownChoice> choices, Map<String, String> fieldUuidToNameMap) {
    for (GroupedDropdownChoice choice : choices) {
      if (choice.getChoiceType() == GroupedDropdownChoiceType.GROUP) {
        relabel(choice.getChildren(), fieldUuidToNameMap);
      } else {
        String queryInfo = choice.getValue();
        String name = fieldUuidToNameMap.get(queryInfo.substring(queryInfo.lastIndexOf('/') + 1));
        if (name != null) {
          choice.setLabel(name);
        }
      }
    }
  }
}
