// Stand-in for the platform: turns an identifier-like name into a title, e.g. "firstName_2" -> "First Name 2".
package com.torneno.common.util;

import java.util.ArrayList;
import java.util.List;

public final class FormBuilderPrettyPrintUtil {
  /** Splits at "_", spaces, camelCase, acronym ends ("URLValue" -> "URL Value") and digits; capitalises each word. */
  public static String prettyPrint(String name) {
    if (name == null) {
      return null;
    }
    List<String> words = new ArrayList<>();
    StringBuilder word = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '_' || Character.isWhitespace(c)) {
        flush(word, words);
        continue;
      }
      if (word.length() > 0 && startsWord(name, i)) {
        flush(word, words);
      }
      word.append(c);
    }
    flush(word, words);
    return String.join(" ", words);
  }

  private static boolean startsWord(String name, int i) {
    char prev = name.charAt(i - 1);
    char c = name.charAt(i);
    if (Character.isUpperCase(c)) {
      return Character.isLowerCase(prev) || Character.isDigit(prev)
          || Character.isUpperCase(prev) && i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
    }
    return Character.isDigit(c) != Character.isDigit(prev) && Character.isLetterOrDigit(prev);
  }

  private static void flush(StringBuilder word, List<String> words) {
    if (word.length() > 0) {
      words.add(Character.toUpperCase(word.charAt(0)) + word.substring(1));
      word.setLength(0);
    }
  }
}
