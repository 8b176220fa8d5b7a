// Stand-in for the platform: a literal reference that starts from a record type.
package com.torneno.core.expr.tree;

import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;

import java.util.List;

public abstract class RecordBasedLiteralObjectReference extends LiteralObjectReference {
  private static final long serialVersionUID = 1L;
  private final String baseRecordTypeUuid;
  private final List<String> relationshipPath;

  protected RecordBasedLiteralObjectReference(String baseRecordTypeUuid, List<String> relationshipPath) {
    this.baseRecordTypeUuid = baseRecordTypeUuid;
    this.relationshipPath = relationshipPath == null ? List.of() : List.copyOf(relationshipPath);
  }

  public String getBaseRecordTypeUuid() {
    return baseRecordTypeUuid;
  }

  public List<String> getRelationshipPath() {
    return relationshipPath;
  }

  /** recordType!{uuid}.relationships.{uuid}... */
  protected String storedPath() {
    StringBuilder sb = new StringBuilder("recordType!{").append(baseRecordTypeUuid).append('}');
    for (String relationshipUuid : relationshipPath) {
      sb.append(".relationships.{").append(relationshipUuid).append('}');
    }
    return sb.toString();
  }

  /** Unknown or unusual names stay {uuid}; returns the record type the path ends at, null when unknown. */
  protected RecordTypeDefinition appendDisplayPath(StringBuilder sb) {
    RecordTypeDefinition type = ExpressionEvaluator.getRecordType(baseRecordTypeUuid);
    sb.append("recordType!").append(part(type == null ? null : type.getName(), baseRecordTypeUuid));
    for (String relationshipUuid : relationshipPath) {
      ReadOnlyRecordRelationship relationship = type == null ? null : type.getRecordRelationshipCfgsReadOnly().stream()
          .filter(r -> relationshipUuid.equals(r.getUuid())).findFirst().orElse(null);
      sb.append(".relationships.").append(part(relationship == null ? null : relationship.getRelationshipName(), relationshipUuid));
      type = relationship == null ? null : ExpressionEvaluator.getRecordType(relationship.getTargetRecordTypeUuid());
    }
    return type;
  }

  protected static String part(String name, String uuid) {
    return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*") ? name : "{" + uuid + "}";
  }
}
