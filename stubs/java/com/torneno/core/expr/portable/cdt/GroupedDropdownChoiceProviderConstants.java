// Stand-in for the platform: the GroupedDropdownChoiceProvider CDT (choices, search cache of node paths, query-info paths), defined on first use.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class GroupedDropdownChoiceProviderConstants {
  public static final QName QNAME = new QName("urn:torneno:types:system", "GroupedDropdownChoiceProvider");
  public static final QName CACHE_ENTRY_QNAME = new QName("urn:torneno:types:system", "GroupedDropdownChoiceCacheEntry");
  public static final QName NODE_PATH_QNAME = new QName("urn:torneno:types:system", "GroupedDropdownChoiceNodePath");

  static {
    Type.defineCdt(NODE_PATH_QNAME, new String[] {"nodePath"}, new QName[] {Type.LIST_OF_INTEGER.getQName()});
    Type.defineCdt(CACHE_ENTRY_QNAME, new String[] {"key", "value"},
        new QName[] {Type.STRING.getQName(), Type.getType(NODE_PATH_QNAME).listOf().getQName()});
    Type.defineCdt(QNAME, new String[] {"groupedFieldChoices", "searchCache", "queryInfoToPathMap"},
        new QName[] {Type.getType(GroupedDropdownChoiceConstants.QNAME).listOf().getQName(),
            Type.getType(CACHE_ENTRY_QNAME).listOf().getQName(), Type.VARIANT.getQName()});
  }

  private GroupedDropdownChoiceProviderConstants() {
  }
}
