// Stand-in for the platform: the unevaluated arguments of a special function call, with their keywords.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ParseTreeException;

import java.io.Serializable;

public class Args implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Tree[] body;
  private final String[] keywords;

  private Args(Tree[] body, String[] keywords) {
    this.body = body == null ? new Tree[0] : body.clone();
    this.keywords = keywords == null ? null : keywords.clone();
  }

  /** The stand-in does not keep the name. */
  public static Args newInstance(String name) {
    return new Args(null, null);
  }

  public static Args newInstance(String name, Tree[] body) {
    return new Args(body, null);
  }

  /** A keyword per body item (null for a positional one); keywords may be null when none is used. */
  public static Args newInstance(String name, Tree[] body, String[] keywords) {
    return new Args(body, keywords);
  }

  Args withBody(Tree[] newBody) {
    return new Args(newBody, keywords != null && newBody != null && newBody.length == keywords.length ? keywords : null);
  }

  Tree[] getBody() {
    return body.clone();
  }

  String[] getKeywords() {
    return keywords == null ? null : keywords.clone();
  }

  /** The position of each argument: its own index, or for a keyword argument the index of its declared keyword. */
  static int[] positions(String[] used, String[] declared, Object call) throws ParseTreeException {
    int[] positions = new int[used.length];
    boolean keywordSeen = false;
    for (int i = 0; i < used.length; i++) {
      if (used[i] == null) {
        if (keywordSeen) {
          throw new ParseTreeException("A positional argument follows a keyword argument in " + call);
        }
        positions[i] = i;
      } else {
        keywordSeen = true;
        positions[i] = indexOf(declared, used[i]);
        if (positions[i] < 0) {
          throw new ParseTreeException("Invalid keyword " + used[i] + " for " + call);
        }
      }
      for (int j = 0; j < i; j++) {
        if (positions[j] == positions[i]) {
          throw new ParseTreeException("The argument " + (used[i] == null ? positions[i] + 1 : used[i])
              + " is given twice to " + call);
        }
      }
    }
    return positions;
  }

  private static int indexOf(String[] declared, String keyword) {
    for (int i = 0; declared != null && i < declared.length; i++) {
      if (declared[i].equalsIgnoreCase(keyword)) {
        return i;
      }
    }
    return -1;
  }
}
