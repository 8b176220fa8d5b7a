// Stand-in for the platform: a node that evaluates a body of arguments, some of them passed by keyword.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;

public abstract class TreeEvaluable extends Tree {
  private static final long serialVersionUID = 1L;
  private final Tree[] body;
  private final String[] keywords;

  protected TreeEvaluable(Tree[] body, String[] keywords) {
    this.body = body == null ? new Tree[0] : body;
    this.keywords = keywords;
  }

  @Override
  public Tree[] getBody() {
    return body.clone();
  }

  /** Parallel to the body; null when no keyword is used. */
  public String[] getKeywords() {
    return keywords == null ? null : keywords.clone();
  }
}
