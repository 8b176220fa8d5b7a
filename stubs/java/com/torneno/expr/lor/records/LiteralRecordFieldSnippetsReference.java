// Stand-in for the platform: a literal reference to the search result snippets of a record field.
package com.torneno.expr.lor.records;

import java.util.List;

public class LiteralRecordFieldSnippetsReference extends LiteralRecordFieldReference {
  private static final long serialVersionUID = 1L;

  public LiteralRecordFieldSnippetsReference(String baseRecordTypeUuid, List<String> relationshipPath, String uuid) {
    super(baseRecordTypeUuid, relationshipPath, uuid);
  }

  @Override
  public String asStoredForm() {
    return super.asStoredForm() + ".snippets";
  }
}
