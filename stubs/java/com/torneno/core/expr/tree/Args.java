// Stand-in for the platform: the unevaluated arguments of a special function call, with their keywords.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;

import java.io.Serializable;

public class Args implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String name;
  private final Tree[] body;
  private final String[] keywords;

  private Args(String name, Tree[] body, String[] keywords) {
    this.name = name;
    this.body = body == null ? new Tree[0] : body.clone();
    this.keywords = keywords == null ? null : keywords.clone();
  }

  public static Args newInstance(String name) {
    return new Args(name, null, null);
  }

  public static Args newInstance(String name, Tree[] body) {
    return new Args(name, body, null);
  }

  /** Arguments with a keyword per body item (null for a positional one); keywords may be null when none is used. */
  public static Args newInstance(String name, Tree[] body, String[] keywords) {
    return new Args(name, body, keywords);
  }

  Args withBody(Tree[] newBody) {
    return new Args(name, newBody, keywords != null && newBody != null && newBody.length == keywords.length ? keywords : null);
  }

  Tree[] getBody() {
    return body.clone();
  }

  String[] getKeywords() {
    return keywords == null ? null : keywords.clone();
  }
}
