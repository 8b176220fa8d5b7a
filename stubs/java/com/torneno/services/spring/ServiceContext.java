// Stand-in for the platform: the caller's service context (its locale).
package com.torneno.services.spring;

import java.util.Locale;

public class ServiceContext {
  private final Locale locale;

  public ServiceContext(Locale locale) {
    this.locale = locale;
  }

  public Locale getLocale() {
    return locale;
  }
}
