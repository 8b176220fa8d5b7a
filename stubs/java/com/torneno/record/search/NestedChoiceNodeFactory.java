// Stand-in for the platform: makes the NestedChoice nodes of the record field picker.
package com.torneno.record.search;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.NestedChoice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NestedChoiceNodeFactory {
  private final TypeService typeService;

  public NestedChoiceNodeFactory(TypeService typeService) {
    this.typeService = typeService;
  }

  // The id is {relationshipPath (only below the top), uuid, searchResultOption (only when given), type}.
  public NestedChoice fieldChoice(String fieldUuid, List<String> relationshipPath, String searchResultOption, Type<?> type, String label,
      String selectionLabel, boolean selectable) {
    Map<String, TypedValue> id = new LinkedHashMap<>();
    if (!relationshipPath.isEmpty()) {
      id.put("relationshipPath", new TypedValue(AppianTypeLong.LIST_OF_STRING, relationshipPath.toArray(new String[0])));
    }
    id.put("uuid", new TypedValue(AppianTypeLong.STRING, fieldUuid));
    if (searchResultOption != null) {
      id.put("searchResultOption", new TypedValue(AppianTypeLong.STRING, searchResultOption));
    }
    id.put("type", new TypedValue(AppianTypeLong.TYPE, type.getTypeId()));
    NestedChoice choice = new NestedChoice(typeService);
    choice.setId(new TypedValue(AppianTypeLong.MAP, id));
    choice.setLabel(label);
    choice.setSelectionLabel(selectionLabel);
    choice.setSelectable(selectable);
    choice.setTypeId(type.getTypeId());
    return choice;
  }

  public NestedChoice relationshipChoice(String relationshipUuid, String label, List<NestedChoice> children) {
    NestedChoice choice = new NestedChoice(typeService);
    choice.setId(new TypedValue(AppianTypeLong.STRING, relationshipUuid));
    choice.setLabel(label);
    choice.setSelectable(false);
    choice.setNestedChoices(children);
    return choice;
  }
}
