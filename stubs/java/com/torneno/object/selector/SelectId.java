// Stand-in for the platform: selects one design object by type and uuid.
package com.torneno.object.selector;

public final class SelectId implements Select {
  private final Long typeId;
  private final String uuid;

  private SelectId(Long typeId, String uuid) {
    this.typeId = typeId;
    this.uuid = uuid;
  }

  public Long getTypeId() {
    return typeId;
  }

  public String getUuid() {
    return uuid;
  }

  public static SelectId buildUuidReference(Long typeId, String uuid) {
    return new SelectId(typeId, uuid);
  }
}
