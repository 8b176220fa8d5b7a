package com.torneno.recordtypedesigner;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.host.HostExample;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The module as the host joins it: one context for both entry configurations, shared by the tests. */
public final class HostContext {

  private static AnnotationConfigApplicationContext context;

  private HostContext() {
  }

  public static synchronized AnnotationConfigApplicationContext get() {
    if (context == null) {
      context = HostExample.start();
    }
    return context;
  }

  public static <T> T bean(Class<T> type) {
    return get().getBean(type);
  }

  public static Value<?> eval(String expression) throws ScriptException {
    get();
    return ExpressionEvaluator.eval(expression);
  }
}
