// Stand-in for the platform: a literal reference to a record field, possibly through relationships; it evaluates to the field.
package com.torneno.expr.lor.records;

import com.torneno.core.data.RecordField;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.RecordBasedLiteralObjectReference;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.ArrayList;
import java.util.List;

public class LiteralRecordFieldReference extends RecordBasedLiteralObjectReference {
  private static final long serialVersionUID = 1L;
  private final String uuid;

  public LiteralRecordFieldReference(String baseRecordTypeUuid, List<String> relationshipPath, String uuid) {
    super(baseRecordTypeUuid, relationshipPath);
    this.uuid = uuid;
  }

  public String getUuid() {
    return uuid;
  }

  /** Whether the relationship path resolves to a record type. */
  public boolean isTerminalRecordTypeValid() {
    return appendDisplayPath(new StringBuilder()) != null;
  }

  @Override
  public String asStoredForm() {
    return storedPath() + ".fields.{" + uuid + "}";
  }

  /** Unknown parts keep their {uuid}. */
  public String asDisplayForm() {
    StringBuilder sb = new StringBuilder();
    ReadOnlyRecordSourceField field = find(appendDisplayPath(sb));
    return sb.append(".fields.").append(part(field == null ? null : field.getFieldName(), uuid)).toString();
  }

  /** A RecordField whose query info is the relationship uuids and field uuid joined by ".". */
  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) throws ParseTreeException {
    ReadOnlyRecordSourceField field = find(appendDisplayPath(new StringBuilder()));
    if (field == null) {
      throw new ParseTreeException("The record field " + asStoredForm() + " does not exist");
    }
    List<String> queryInfo = new ArrayList<>(getRelationshipPath());
    queryInfo.add(uuid);
    return Value.valueOf(context.getSession(), new RecordField(String.join(".", queryInfo), Type.getType(field.getType())));
  }

  private ReadOnlyRecordSourceField find(RecordTypeDefinition type) {
    return type == null ? null
        : type.getRecordFieldsReadOnly().stream().filter(f -> uuid.equals(f.getUuid())).findFirst().orElse(null);
  }
}
