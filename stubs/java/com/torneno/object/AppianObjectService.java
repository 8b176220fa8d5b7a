// Stand-in for the platform: selects design objects (interfaces, rules, ...) by reference from an in-memory store.
package com.torneno.object;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectId;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppianObjectService {
  private final Map<String, Long> typeIdByUuid = new ConcurrentHashMap<>();

  public void put(Long typeId, String uuid) {
    typeIdByUuid.put(uuid, typeId);
  }

  /** The result page counts the selected objects that are stored with the selected type. */
  public Selection select(Select[] selectors) {
    int found = (int) Arrays.stream(selectors)
        .filter(s -> s instanceof SelectId id && id.getTypeId().equals(typeIdByUuid.get(id.getUuid()))).count();
    AppianObjectSelectionResult result = () -> () -> found;
    return properties -> result;
  }

  public interface Selection {
    AppianObjectSelectionResult getAll(ObjectPropertyName[] properties);
  }
}
