// Stand-in for the platform: grouped dropdown choices with their search cache and query-info paths, over a CDT value.
package com.torneno.type.cdt.value;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceConstants;
import com.torneno.core.expr.portable.cdt.GroupedDropdownChoiceProviderConstants;

import java.util.List;
import java.util.Map;

public class GroupedDropdownChoiceProvider extends AbstractCdt {
  public GroupedDropdownChoiceProvider() {
    super(GroupedDropdownChoiceProviderConstants.QNAME, null);
  }

  public GroupedDropdownChoiceProvider(Value<?> value) {
    super(GroupedDropdownChoiceProviderConstants.QNAME, value);
  }

  public List<GroupedDropdownChoice> getGroupedFieldChoices() {
    return getList("groupedFieldChoices", GroupedDropdownChoiceConstants.QNAME, GroupedDropdownChoice::new);
  }

  public void setGroupedFieldChoices(List<GroupedDropdownChoice> groupedFieldChoices) {
    setList("groupedFieldChoices", GroupedDropdownChoiceConstants.QNAME, groupedFieldChoices);
  }

  public List<GroupedDropdownChoiceCacheEntry> getSearchCache() {
    return getList("searchCache", GroupedDropdownChoiceProviderConstants.CACHE_ENTRY_QNAME, GroupedDropdownChoiceCacheEntry::new);
  }

  public void setSearchCache(List<GroupedDropdownChoiceCacheEntry> searchCache) {
    setList("searchCache", GroupedDropdownChoiceProviderConstants.CACHE_ENTRY_QNAME, searchCache);
  }

  public Value<Variant> getQueryInfoToPathMap() {
    Value<?> map = field("queryInfoToPathMap");
    return Type.VARIANT.valueOf(new Variant(Value.isNull(map) ? Type.MAP.valueOf(ImmutableDictionary.of(Map.of())) : map));
  }

  public void setQueryInfoToPathMap(Value<?> queryInfoToPathMap) {
    set("queryInfoToPathMap", Type.VARIANT.valueOf(new Variant(queryInfoToPathMap)));
  }
}
