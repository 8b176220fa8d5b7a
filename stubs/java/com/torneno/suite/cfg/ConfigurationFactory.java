// Stand-in for the platform: gives one shared instance of each configuration class, created on first use.
package com.torneno.suite.cfg;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {
  private static final Map<Class<?>, Object> CONFIGURATIONS = new ConcurrentHashMap<>();

  public static <T> T getConfiguration(Class<T> configurationClass) {
    return configurationClass.cast(CONFIGURATIONS.computeIfAbsent(configurationClass, ConfigurationFactory::create));
  }

  private static Object create(Class<?> configurationClass) {
    try {
      return configurationClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create the configuration " + configurationClass.getName(),
          e instanceof InvocationTargetException ? e.getCause() : e);
    }
  }
}
