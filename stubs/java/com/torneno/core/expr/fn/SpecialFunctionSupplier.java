// Stand-in for the platform: a bean that hands special function factories, keyed by id, to the expression parser.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.SpecialFactory;

import com.google.common.collect.ImmutableMap;

public class SpecialFunctionSupplier {
  private final ImmutableMap<Id, SpecialFactory> factories;

  public SpecialFunctionSupplier(ImmutableMap<Id, SpecialFactory> factories) {
    this.factories = factories;
  }

  public ImmutableMap<Id, SpecialFactory> getFactories() {
    return factories;
  }
}
