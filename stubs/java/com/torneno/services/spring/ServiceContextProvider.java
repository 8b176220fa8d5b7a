// Stand-in for the platform: gives the service context of the current caller (the JVM's default locale).
package com.torneno.services.spring;

import java.util.Locale;

public class ServiceContextProvider {
  public ServiceContext get() {
    return new ServiceContext(Locale.getDefault());
  }
}
