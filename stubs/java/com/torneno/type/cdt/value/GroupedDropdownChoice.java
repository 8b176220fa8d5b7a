// Stand-in for the platform: a grouped dropdown choice (label, value, DATA or GROUP, children) over its CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceConstants;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceType;

import java.util.List;

public class GroupedDropdownChoice extends AbstractCdt {
  public GroupedDropdownChoice(Value<?> value) {
    super(GroupedDropdownChoiceConstants.QNAME, value);
  }

  public GroupedDropdownChoiceType getChoiceType() {
    String choiceType = get("choiceType", Type.STRING);
    return choiceType == null ? null : GroupedDropdownChoiceType.valueOf(choiceType);
  }

  public List<GroupedDropdownChoice> getChildren() {
    return getList("children", GroupedDropdownChoiceConstants.QNAME, r -> new GroupedDropdownChoice(Value.valueOf(null, r)));
  }
}
