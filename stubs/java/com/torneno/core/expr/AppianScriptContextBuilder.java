// Stand-in for the platform: builds a script context; unset parts default to no bindings and the default service context.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.services.spring.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;

public class AppianScriptContextBuilder {
  private AppianBindings bindings = new AppianBindings();
  private ServiceContext serviceContext;

  public static AppianScriptContextBuilder init() {
    return new AppianScriptContextBuilder();
  }

  public AppianScriptContextBuilder bindings(AppianBindings newBindings) {
    this.bindings = newBindings;
    return this;
  }

  public AppianScriptContextBuilder serviceContext(ServiceContext newServiceContext) {
    this.serviceContext = newServiceContext;
    return this;
  }

  public AppianScriptContext build() {
    return new AppianScriptContext(bindings, serviceContext != null ? serviceContext : new ServiceContextProvider().get());
  }
}
