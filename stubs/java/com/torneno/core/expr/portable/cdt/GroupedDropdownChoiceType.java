// Stand-in for the platform: the kind of a grouped dropdown choice, a selectable DATA entry or a GROUP of entries.
package com.torneno.core.expr.portable.cdt;

public enum GroupedDropdownChoiceType {
  DATA, GROUP
}
