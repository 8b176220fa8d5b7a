// Stand-in for the platform: the 0-based index path of a choice in a grouped dropdown, over its CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceProviderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupedDropdownChoiceNodePath extends AbstractCdt {
  public GroupedDropdownChoiceNodePath() {
    super(GroupedDropdownChoiceProviderConstants.NODE_PATH_QNAME, null);
  }

  GroupedDropdownChoiceNodePath(Record record) {
    super(GroupedDropdownChoiceProviderConstants.NODE_PATH_QNAME, record);
  }

  public List<Integer> getNodePath() {
    Integer[] nodePath = get("nodePath", Type.LIST_OF_INTEGER);
    return nodePath == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(nodePath));
  }

  public void setNodePath(List<Integer> nodePath) {
    set("nodePath", Type.LIST_OF_INTEGER.valueOf(nodePath == null ? null : nodePath.toArray(new Integer[0])));
  }
}
