// Stand-in for the platform: one design object (kind, id, uuid, type id, the object and its role map) to inspect.
package com.torneno.ix.data;

import com.torneno.ix.Type;

public class ObjectData<H, I, U, O, R> {
  private final Type type;
  private final I id;
  private final U uuid;
  private final long typeId;
  private final O object;
  private final R roleMap;

  public ObjectData(Type type, I id, U uuid, long typeId, O object, R roleMap) {
    this.type = type;
    this.id = id;
    this.uuid = uuid;
    this.typeId = typeId;
    this.object = object;
    this.roleMap = roleMap;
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
