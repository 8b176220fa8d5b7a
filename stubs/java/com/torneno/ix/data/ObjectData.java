// Stand-in for the platform: one design object (kind, uuid and the object itself) whose expressions are inspected.
package com.torneno.ix.data;

import com.torneno.ix.Type;

public class ObjectData<H, I, U, O, R> {
  private final Type type;
  private final U uuid;
  private final O object;

  public ObjectData(Type type, I id, U uuid, long typeId, O object, R roleMap) {
    this.type = type;
    this.uuid = uuid;
    this.object = object;
  }

  public Type getType() {
    return type;
  }

  public U getUuid() {
    return uuid;
  }

  public O getObject() {
    return object;
  }
}
