// Stand-in for the platform: kinds of literal object references, read from their stored form.
package com.torneno.core.expr.portable.reference;

import com.torneno.core.data.LiteralObjectReferencePropertyEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum LiteralObjectReferenceType {
  /** recordType!{base}(.relationships.{uuid})*.fields.{uuid}, optionally followed by a part of the field. */
  RECORD_FIELD(Pattern.compile("recordType!\\{[^}]*\\}((?:\\.relationships\\.\\{[^}]*\\})*)\\.fields\\.\\{([^}]*)\\}.*"));

  private static final Pattern RELATIONSHIP = Pattern.compile("\\.relationships\\.\\{([^}]*)\\}");
  private final Pattern storedForm;

  LiteralObjectReferenceType(Pattern storedForm) {
    this.storedForm = storedForm;
  }

  public static LiteralObjectReferenceType fromStoredForm(String storedForm) {
    for (LiteralObjectReferenceType type : values()) {
      if (storedForm != null && type.storedForm.matcher(storedForm).matches()) {
        return type;
      }
    }
    throw new IllegalArgumentException("Not a stored literal object reference: " + storedForm);
  }

  public LiteralObjectReferencePropertyEncoder.DecodedObjectProperty getDecodedObjectPropertyFromStoredForm(String stored) {
    Matcher m = stored == null ? null : storedForm.matcher(stored);
    if (m == null || !m.matches()) {
      throw new IllegalArgumentException("Not a stored " + name() + " reference: " + stored);
    }
    List<String> relationshipPath = new ArrayList<>();
    Matcher rel = RELATIONSHIP.matcher(m.group(1));
    while (rel.find()) {
      relationshipPath.add(rel.group(1));
    }
    return new LiteralObjectReferencePropertyEncoder.DecodedObjectProperty(relationshipPath, m.group(2));
  }
}
