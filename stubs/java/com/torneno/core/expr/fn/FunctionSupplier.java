// Stand-in for the platform: a bean that hands a set of functions, keyed by id, to the expression evaluator.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;

import com.google.common.collect.ImmutableMap;

public class FunctionSupplier {
  private final ImmutableMap<Id, Function> functions;

  public FunctionSupplier(ImmutableMap<Id, Function> functions) {
    this.functions = functions;
  }

  public ImmutableMap<Id, Function> getFunctions() {
    return functions;
  }
}
