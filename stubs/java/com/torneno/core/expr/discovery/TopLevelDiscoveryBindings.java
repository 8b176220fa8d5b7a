// Stand-in for the platform: the names an expression uses, sorted into found and unknown constants, rules and references.
package com.torneno.core.expr.discovery;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class TopLevelDiscoveryBindings {
  final Set<Id> invalid = new LinkedHashSet<>();
  final Set<Id> constant = new LinkedHashSet<>();
  final Map<Id, Integer> evaluable = new LinkedHashMap<>();
  final Set<Id> invalidEvaluable = new LinkedHashSet<>();
  final Set<Id> reference = new LinkedHashSet<>();

  /** Unknown constants and variables. */
  public Set<Id> getInvalid() {
    return Collections.unmodifiableSet(invalid);
  }

  public Set<Id> getConstant() {
    return Collections.unmodifiableSet(constant);
  }

  /** Known called rules and functions, with the number of calls. */
  public Map<Id, Integer> getEvaluable() {
    return Collections.unmodifiableMap(evaluable);
  }

  public Set<Id> getInvalidEvaluable() {
    return Collections.unmodifiableSet(invalidEvaluable);
  }

  /** Rules and functions named without a call. */
  public Set<Id> getReference(boolean includeSystem) {
    return reference.stream().filter(id -> includeSystem || !id.isDomain(Domain.SYS))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }
}
