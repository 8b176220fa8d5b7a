// Stand-in for the platform: the variables in scope where an expression is stored.
package com.torneno.ix.binding;

import com.torneno.core.expr.Id;

import java.util.Set;

public class VariableBindings {
  private final Set<Id> bindings;

  public VariableBindings(Set<Id> bindings) {
    this.bindings = bindings;
  }

  public Set<Id> getBindings() {
    return bindings;
  }
}
