// Stand-in for the platform: a field descriptor that also carries the field's uuid.
package com.torneno.core.expr.portable;

public class PropertyDescriptorWithUuid extends PropertyDescriptor {
  private static final long serialVersionUID = 1L;
  private final String uuid;

  public PropertyDescriptorWithUuid(Type<?> type, String name, String uuid) {
    super(type, name);
    this.uuid = uuid;
  }

  public String getUuid() {
    return uuid;
  }
}
