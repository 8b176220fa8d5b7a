// Stand-in for the platform: name helpers of the form builder.
package com.torneno.designview.formbuilder;

public final class FormBuilderUtils {
  /** The name keeping only letters, digits, underscores and spaces (null stays null). */
  public static String nameStrippedOfAllSpecialCharacters(String name) {
    if (name == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(name.length());
    name.codePoints()
        .filter(c -> Character.isLetterOrDigit(c) || c == '_' || c == ' ')
        .forEach(sb::appendCodePoint);
    return sb.toString();
  }
}
