// Stand-in for the platform: makes and updates the GroupedDropdownChoice nodes of the grouped record field picker.
package com.torneno.record.search;

import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.GroupedDropdownChoice;

import java.util.List;
import java.util.Map;

public class GroupedDropdownChoiceFactory {
  public List<GroupedDropdownChoice> updateAnalystFieldChoices(RecordTypeDefinition rootRecordType,
      List<GroupedDropdownChoice> choices, Map<String, List<List<Integer>>> searchCache,
      Map<String, List<Integer>> queryInfoToPathMap, List<AnalystCustomFieldDto> analystCustomFields) {
    throw new UnsupportedOperationException("GroupedDropdownChoiceFactory.updateAnalystFieldChoices: not in the stand-in yet");
  }

  public List<GroupedDropdownChoice> updateChoiceLabels(List<GroupedDropdownChoice> choices,
      Map<String, List<List<Integer>>> searchCache, Map<String, String> fieldUuidToNameMap) {
    throw new UnsupportedOperationException("GroupedDropdownChoiceFactory.updateChoiceLabels: not in the stand-in yet");
  }
}
