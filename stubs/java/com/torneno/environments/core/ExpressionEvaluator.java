// Stand-in for the platform: holds the registered functions, special functions and record type store, and evaluates expression text.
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
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.service.RecordTypeDefinitionService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ExpressionEvaluator {
  private static volatile Map<Id, Function> functions = Map.of();
  private static volatile Map<Id, SpecialFactory> specialFactories = Map.of();
  private static volatile RecordTypeDefinitionService recordTypes;

  /** An id given twice fails. */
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

  public static void setRecordTypes(RecordTypeDefinitionService recordTypeDefinitionService) {
    recordTypes = recordTypeDefinitionService;
  }

  /** Null when unknown. */
  public static RecordTypeDefinition getRecordType(String uuid) {
    try {
      return recordTypes == null || uuid == null ? null : recordTypes.getByUuid(uuid);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      return null;
    }
  }

  /** Ignoring case; null when there is none. */
  public static RecordTypeDefinition getRecordTypeByName(String name) {
    return recordTypes == null ? null
        : recordTypes.getAll().stream().filter(t -> name.equalsIgnoreCase(t.getName())).findFirst().orElse(null);
  }

  public static Function getFunction(Id id) {
    return functions.get(id);
  }

  public static SpecialFactory getSpecialFactory(Id id) {
    return specialFactories.get(id);
  }

  /** In a fresh context with no bindings. */
  public static Value<?> eval(String expression) throws ScriptException {
    return evalWithContext(expression, AppianScriptContextBuilder.init().build());
  }

  public static Value evalWithContext(String expression, AppianScriptContext context) throws ScriptException {
    return ParseFactory.create(expression).eval(new EvalPath(), context);
  }
}
