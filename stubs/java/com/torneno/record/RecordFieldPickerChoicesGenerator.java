// Stand-in for the platform: builds the record field picker tree (nested or grouped dropdown choices).
package com.torneno.record;

import com.torneno.record.search.GroupedDropdownChoiceFactory;
import com.torneno.record.search.NestedChoiceNodeFactory;
import com.torneno.record.search.RecordFieldSearchController;
import com.torneno.type.cdt.NestedChoice;
import com.torneno.type.cdt.value.GroupedDropdownChoice;

import java.util.List;

public class RecordFieldPickerChoicesGenerator {
  public RecordFieldPickerChoicesGenerator() {
  }

  public List<NestedChoice> generateChoices(RecordFieldSearchController searchController, NestedChoiceNodeFactory nodeFactory) {
    throw new UnsupportedOperationException("RecordFieldPickerChoicesGenerator.generateChoices: not in the stand-in yet");
  }

  public List<GroupedDropdownChoice> generateChoices(RecordFieldSearchController searchController, GroupedDropdownChoiceFactory nodeFactory) {
    throw new UnsupportedOperationException("RecordFieldPickerChoicesGenerator.generateChoices: not in the stand-in yet");
  }
}
