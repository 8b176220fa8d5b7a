// Stand-in for the platform: one search cache entry of a grouped dropdown (a search key and its node paths).
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceProviderConstants;

import java.util.List;

public class GroupedDropdownChoiceCacheEntry extends AbstractCdt {
  public GroupedDropdownChoiceCacheEntry() {
    super(GroupedDropdownChoiceProviderConstants.CACHE_ENTRY_QNAME, null);
  }

  GroupedDropdownChoiceCacheEntry(Record record) {
    super(GroupedDropdownChoiceProviderConstants.CACHE_ENTRY_QNAME, record);
  }

  public String getKey() {
    return get("key", Type.STRING);
  }

  public void setKey(String key) {
    set("key", key);
  }

  public List<GroupedDropdownChoiceNodePath> getValue() {
    return getList("value", GroupedDropdownChoiceProviderConstants.NODE_PATH_QNAME, GroupedDropdownChoiceNodePath::new);
  }

  public void setValue(List<GroupedDropdownChoiceNodePath> value) {
    setList("value", GroupedDropdownChoiceProviderConstants.NODE_PATH_QNAME, value);
  }
}
