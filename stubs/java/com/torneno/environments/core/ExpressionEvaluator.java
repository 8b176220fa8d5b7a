// Stand-in for the platform: holds the registered functions and special functions, and evaluates expression text.
package com.torneno.environments.core;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.SpecialFunctionSupplier;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.SpecialFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ExpressionEvaluator {
  private static volatile Map<Id, Function> functions = Map.of();
  private static volatile Map<Id, SpecialFactory> specialFactories = Map.of();

  private ExpressionEvaluator() {
  }

  /** Replaces the registered functions with those of the suppliers; an id given twice fails. */
  public static synchronized void register(Collection<FunctionSupplier> functionSuppliers,
      Collection<SpecialFunctionSupplier> specialFunctionSuppliers) {
    Map<Id, Function> newFunctions = new HashMap<>();
    Map<Id, SpecialFactory> newSpecials = new HashMap<>();
    for (FunctionSupplier supplier : functionSuppliers) {
      supplier.getFunctions().forEach((id, fn) -> putOnce(newFunctions, id, fn, newSpecials));
    }
    for (SpecialFunctionSupplier supplier : specialFunctionSuppliers) {
      supplier.getFactories().forEach((id, factory) -> putOnce(newSpecials, id, factory, newFunctions));
    }
    functions = Map.copyOf(newFunctions);
    specialFactories = Map.copyOf(newSpecials);
  }

  private static <V> void putOnce(Map<Id, V> target, Id id, V value, Map<Id, ?> other) {
    if (target.containsKey(id) || other.containsKey(id)) {
      throw new IllegalStateException("The function " + id + " is registered twice");
    }
    target.put(id, value);
  }

  public static Function getFunction(Id id) {
    return functions.get(id);
  }

  public static SpecialFactory getSpecialFactory(Id id) {
    return specialFactories.get(id);
  }

  /** Parses and evaluates the text in a fresh context with no bindings. */
  public static Value<?> eval(String expression) throws ScriptException {
    return evalWithContext(expression, AppianScriptContextBuilder.init().build());
  }

  public static Value evalWithContext(String expression, AppianScriptContext context) throws ScriptException {
    return ParseFactory.create(expression).eval(new EvalPath(), context);
  }
}
