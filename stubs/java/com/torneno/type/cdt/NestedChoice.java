// Stand-in for the platform: a field picker choice (id, labels, type id) with its nested choices, over its CDT typed value.
package com.torneno.type.cdt;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.NestedChoiceConstants;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public class NestedChoice extends AbstractCdt {
  public NestedChoice(TypeService typeService) {
    super(NestedChoiceConstants.QNAME, null);
  }

  public NestedChoice(TypedValue typedValue, TypeService typeService) {
    super(NestedChoiceConstants.QNAME, typedValue);
  }

  private NestedChoice(Record record) {
    super(NestedChoiceConstants.QNAME, record);
  }

  public void setId(TypedValue id) {
    set("id", ServerAPI.typedValueToValue(id));
  }

  public void setLabel(String label) {
    set("label", label);
  }

  public String getSelectionLabel() {
    return get("selectionLabel", Type.STRING);
  }

  public void setSelectionLabel(String selectionLabel) {
    set("selectionLabel", selectionLabel);
  }

  public void setSelectable(boolean selectable) {
    set("selectable", selectable);
  }

  public long getTypeId() {
    Long typeId = getLong("typeId");
    return typeId == null ? 0L : typeId;
  }

  public void setTypeId(Long typeId) {
    set("typeId", typeId);
  }

  public List<NestedChoice> getNestedChoices() {
    return getList("nestedChoices", NestedChoiceConstants.QNAME, NestedChoice::new);
  }

  public void setNestedChoices(List<NestedChoice> nestedChoices) {
    setList("nestedChoices", NestedChoiceConstants.QNAME, nestedChoices);
  }
}
