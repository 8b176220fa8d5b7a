// Stand-in for the platform: a grouped dropdown choice (label, value, DATA or GROUP, children) over its CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceConstants;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceType;

import java.util.List;

public class GroupedDropdownChoice extends AbstractCdt {
  public GroupedDropdownChoice(Value<?> value) {
    super(GroupedDropdownChoiceConstants.QNAME, value);
  }

  GroupedDropdownChoice(Record record) {
    super(GroupedDropdownChoiceConstants.QNAME, record);
  }

  public String getLabel() {
    return get("label", Type.STRING);
  }

  public void setLabel(String label) {
    set("label", label);
  }

  public String getValue() {
    return get("value", Type.STRING);
  }

  public void setValue(String value) {
    set("value", value);
  }

  public GroupedDropdownChoiceType getChoiceType() {
    String choiceType = get("choiceType", Type.STRING);
    return choiceType == null ? null : GroupedDropdownChoiceType.valueOf(choiceType);
  }

  public void setChoiceType(GroupedDropdownChoiceType choiceType) {
    set("choiceType", choiceType.name());
  }

  public List<GroupedDropdownChoice> getChildren() {
    return getList("children", GroupedDropdownChoiceConstants.QNAME, GroupedDropdownChoice::new);
  }

  public void setChildren(List<GroupedDropdownChoice> children) {
    setList("children", GroupedDropdownChoiceConstants.QNAME, children);
  }
}
