// Stand-in for the platform: parses expressions and sorts the names they use (see TopLevelDiscoveryBindings).
package com.torneno.core.expr.discovery;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.expr.tree.BuiltinCall;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.Variable;
import com.torneno.environments.core.ExpressionEvaluator;

import java.util.Set;

public final class Discovery {
  private static final Set<String> SYS_CONSTANTS = Set.of("true", "false", "null");

  /** Known constants and rules are those given (null: none); includeSystem reports sys calls. */
  public static TopLevelDiscoveryBindings discover(boolean includeSystem, Session session, Set<Id> knownConstants,
      Set<Id> knownRules, String[] expressions) throws ScriptException {
    TopLevelDiscoveryBindings found = new TopLevelDiscoveryBindings();
    for (String expression : expressions) {
      walk(ParseFactory.create(expression).getParseTree(), includeSystem, knownConstants, knownRules, found);
    }
    return found;
  }

  private static void walk(Tree tree, boolean includeSystem, Set<Id> knownConstants, Set<Id> knownRules,
      TopLevelDiscoveryBindings found) {
    if (tree == null) {
      return;
    }
    Id id = tree.getId();
    if (tree instanceof Variable) {
      if (id.isDomain(Domain.CONS)) {
        (knownConstants != null && knownConstants.contains(id) ? found.constant : found.invalid).add(id);
      } else if (id.isDomain(Domain.RULE)) {
        found.reference.add(id);
      } else if (id.isDomain(Domain.SYS) && !SYS_CONSTANTS.contains(id.getKey())) {
        (ExpressionEvaluator.getFunction(id) != null ? found.reference : found.invalid).add(id);
      }
    } else if (tree instanceof FunctionCall || tree instanceof SpecialFunction) {
      boolean system = id.isDomain(Domain.SYS);
      boolean known = system
          ? ExpressionEvaluator.getFunction(id) != null || ExpressionEvaluator.getSpecialFactory(id) != null || BuiltinCall.isBuiltin(id)
          : knownRules != null && knownRules.contains(id);
      if (!system || includeSystem) {
        if (known) {
          found.evaluable.merge(id, 1, Integer::sum);
        } else {
          found.invalidEvaluable.add(id);
        }
      }
    }
    Tree[] body = tree.getBody();
    if (body != null) {
      for (Tree child : body) {
        walk(child, includeSystem, knownConstants, knownRules, found);
      }
    }
  }
}
