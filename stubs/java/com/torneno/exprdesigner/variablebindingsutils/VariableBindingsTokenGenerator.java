// Stand-in for the platform: splits a search text into tokens at a delimiter.
package com.torneno.exprdesigner.variablebindingsutils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class VariableBindingsTokenGenerator {
  private static final VariableBindingsTokenGenerator INSTANCE = new VariableBindingsTokenGenerator();

  private VariableBindingsTokenGenerator() {
  }

  public static VariableBindingsTokenGenerator getInstance() {
    return INSTANCE;
  }

  /** Empty tokens (e.g. a trailing one) are kept unless omitEmptyTokens. */
  public Tokens generateTokens(String text, char delimiter, boolean omitEmptyTokens) {
    List<String> tokens = new ArrayList<>();
    for (String token : (text == null ? "" : text).split(Pattern.quote(String.valueOf(delimiter)), -1)) {
      if (!omitEmptyTokens || !token.isEmpty()) {
        tokens.add(token);
      }
    }
    return new Tokens(tokens);
  }

  public static final class Tokens {
    private final List<String> tokens;

    Tokens(List<String> tokens) {
      this.tokens = tokens;
    }

    /** A mutable list. */
    public List<String> getTokens() {
      return tokens;
    }
  }
}
