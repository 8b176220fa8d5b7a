// Stand-in for the platform: looks data types up by id.
package com.torneno.suiteapi.type;

import com.torneno.core.expr.portable.Type;

public class TypeService {
  public TypeService() {
  }

  /** The type with this id, or null. */
  public Type<?> getType(Long typeId) {
    return Type.getType(typeId);
  }
}
