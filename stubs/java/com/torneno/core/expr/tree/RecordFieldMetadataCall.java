// Stand-in for the platform: a call of the interface that a record field's metadata refers to.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.lor.records.LiteralRecordFieldMetadataReference;

public class RecordFieldMetadataCall extends TreeEvaluable {
  private static final long serialVersionUID = 1L;
  private final LiteralRecordFieldMetadataReference reference;

  public RecordFieldMetadataCall(LiteralRecordFieldMetadataReference reference, Tree[] body, String[] keywords) {
    super(body, keywords);
    this.reference = reference;
  }

  public LiteralRecordFieldMetadataReference getLiteralRecordFieldMetadataReference() {
    return reference;
  }

  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) {
    throw new UnsupportedOperationException("RecordFieldMetadataCall.eval: not in the stand-in yet");
  }

  @Override
  protected void print(StringBuilder sb, int indent) {
    sb.append(reference.asStoredForm());
    printArguments(sb, indent, getBody(), getKeywords(), "(", ")");
  }
}
