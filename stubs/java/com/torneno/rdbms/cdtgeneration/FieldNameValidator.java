// Stand-in for the platform: rules for the names of generated data type fields.
package com.torneno.rdbms.cdtgeneration;

public final class FieldNameValidator {
  public static boolean isValidLength(String name) {
    return name != null && !name.isEmpty() && name.length() <= 100;
  }
}
