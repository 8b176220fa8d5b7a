// Stand-in for the platform: the parts decoded from a stored-form object property reference.
package com.torneno.core.data;

import java.util.List;

public final class LiteralObjectReferencePropertyEncoder {
  public static class DecodedObjectProperty {
    private final List<String> relationshipPath;
    private final String objectPropertyUuid;

    public DecodedObjectProperty(List<String> relationshipPath, String objectPropertyUuid) {
      this.relationshipPath = relationshipPath == null ? List.of() : List.copyOf(relationshipPath);
      this.objectPropertyUuid = objectPropertyUuid;
    }

    public List<String> getRelationshipPath() {
      return relationshipPath;
    }

    public String getObjectPropertyUuid() {
      return objectPropertyUuid;
    }
  }
}
