// Stand-in for the platform: the source text of a parsed node.
package com.torneno.core.expr;

import java.io.Serializable;

public class TokenText implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String text;

  public TokenText(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
