// Stand-in for the platform: rules for the names of generated data type fields.
package com.torneno.rdbms.cdtgeneration;

public final class FieldNameValidator {
  static final int MAX_LENGTH = 100;

  private FieldNameValidator() {
  }

  /** True for a name of 1 to 100 characters. */
  public static boolean isValidLength(String name) {
    return name != null && !name.isEmpty() && name.length() <= MAX_LENGTH;
  }
}
