// Stand-in for the platform: finds the objects that record-level security rules depend on, by scanning their parse trees.
package com.torneno.record.recordlevelsecurity;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.reference.LiteralObjectReferenceType;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.type.cdt.RecordRowLevelSecurityRule;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependencyTypeExtractor {
  private static final Map<String, DependencyType> PRINCIPAL_FUNCTIONS = Map.of("togroup", DependencyType.GROUP, "touser", DependencyType.USER);

  // Constants and rules by name, groups and users by the literal given to togroup / touser; no types means all.
  public Map<DependencyType, Collection<Dependency>> extractForTypes(List<RecordRowLevelSecurityRule> securityRules, String recordTypeUuid,
      DependencyType... dependencyTypes) {
    Set<DependencyType> wanted = dependencyTypes.length == 0 ? EnumSet.allOf(DependencyType.class)
        : EnumSet.copyOf(Arrays.asList(dependencyTypes));
    Map<DependencyType, Map<String, Dependency>> found = new LinkedHashMap<>();
    for (RecordRowLevelSecurityRule rule : securityRules) {
      String expression = rule.getExpression();
      if (expression == null || expression.isBlank()) {
        continue;
      }
      try {
        collect(ParseFactory.create(expression).getParseTree(), wanted, found);
      } catch (ScriptException e) {
        throw new IllegalArgumentException("The security rule of record type [" + recordTypeUuid + "] cannot be parsed: "
            + e.getMessage(), e);
      }
    }
    Map<DependencyType, Collection<Dependency>> result = new LinkedHashMap<>();
    found.forEach((type, byUuid) -> result.put(type, byUuid.values()));
    return result;
  }

  private static void collect(Tree tree, Set<DependencyType> wanted, Map<DependencyType, Map<String, Dependency>> found) {
    if (tree == null) {
      return;
    }
    Id id = tree.getId();
    Tree[] body = tree.getBody();
    if (tree instanceof LiteralObjectReference reference && isRecordField(reference.asStoredForm())) {
      add(DependencyType.RECORD_FIELD, reference.asStoredForm(), wanted, found);
    } else if (id != null && id.isDomain(Domain.CONS)) {
      add(DependencyType.CONSTANT, id.getOriginalKey(), wanted, found);
    } else if (id != null && id.isDomain(Domain.RULE)) {
      add(DependencyType.RULE, id.getOriginalKey(), wanted, found);
    } else if (id != null && id.isDomain(Domain.SYS) && PRINCIPAL_FUNCTIONS.containsKey(id.getKey()) && body != null
        && body.length == 1 && body[0] instanceof Literal literal) {
      add(PRINCIPAL_FUNCTIONS.get(id.getKey()), literal.getValue().toString(), wanted, found);
    }
    if (body != null) {
      for (Tree child : body) {
        collect(child, wanted, found);
      }
    }
  }

  private static boolean isRecordField(String storedForm) {
    try {
      return LiteralObjectReferenceType.fromStoredForm(storedForm) == LiteralObjectReferenceType.RECORD_FIELD;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  private static void add(DependencyType type, String uuid, Set<DependencyType> wanted,
      Map<DependencyType, Map<String, Dependency>> found) {
    if (wanted.contains(type)) {
      found.computeIfAbsent(type, t -> new LinkedHashMap<>()).putIfAbsent(uuid, new Dependency(uuid));
    }
  }
}
