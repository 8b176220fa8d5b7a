// Stand-in for the platform: selects design objects (interfaces, rules, ...) by reference.
package com.torneno.object;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.selector.Select;

public class AppianObjectService {
  public AppianObjectService() {
  }

  public Selection select(Select[] selectors) {
    throw new UnsupportedOperationException("AppianObjectService.select: not in the stand-in yet");
  }

  public interface Selection {
    AppianObjectSelectionResult getAll(ObjectPropertyName[] properties);
  }
}
