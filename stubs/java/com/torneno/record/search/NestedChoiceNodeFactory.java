// Stand-in for the platform: makes the NestedChoice nodes of the record field picker.
package com.torneno.record.search;

import com.torneno.suiteapi.type.TypeService;

public class NestedChoiceNodeFactory {
  private final TypeService typeService;

  public NestedChoiceNodeFactory(TypeService typeService) {
    this.typeService = typeService;
  }
}
