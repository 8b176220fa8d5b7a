// Stand-in for the platform: the context of one evaluation (bindings, caller's service context, session, environment).
package com.torneno.core.expr;

import com.torneno.core.data.DefaultSession;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.services.spring.ServiceContext;

import java.util.Locale;

public class AppianScriptContext {
  private final AppianBindings bindings;
  private final ServiceContext serviceContext;
  private final ExpressionEnvironment expressionEnvironment = new ExpressionEnvironment();

  AppianScriptContext(AppianBindings bindings, ServiceContext serviceContext) {
    this.bindings = bindings;
    this.serviceContext = serviceContext;
  }

  public AppianBindings getBindings() {
    return bindings;
  }

  public ServiceContext getServiceContext() {
    return serviceContext;
  }

  public Locale getLocale() {
    return serviceContext.getLocale();
  }

  public Session getSession() {
    return DefaultSession.getDefaultSession();
  }

  public ExpressionEnvironment getExpressionEnvironment() {
    return expressionEnvironment;
  }
}
