// Stand-in for the platform: a named, typed field of a data type.
package com.torneno.core.expr.portable;

import java.io.Serializable;

public class PropertyDescriptor implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Type<?> type;
  private final String name;

  public PropertyDescriptor(Type<?> type, String name) {
    this.type = type;
    this.name = name;
  }

  @SuppressWarnings("rawtypes")
  public Type getType() {
    return type;
  }

  public String getName() {
    return name;
  }
}
