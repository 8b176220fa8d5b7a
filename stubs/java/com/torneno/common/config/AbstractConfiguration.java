// Stand-in for the platform: settings read from a properties file on the classpath named after a bundle (a.b.c -> a/b/c.properties).
package com.torneno.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public abstract class AbstractConfiguration {
  private final Properties properties = new Properties();

  /** Loads the bundle; a missing bundle is an error unless it is optional (then every key takes its default). */
  protected AbstractConfiguration(String bundleName, boolean optional) {
    String resource = bundleName.replace('.', '/') + ".properties";
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try (InputStream in = (loader != null ? loader : AbstractConfiguration.class.getClassLoader()).getResourceAsStream(resource)) {
      if (in != null) {
        properties.load(in);
      } else if (!optional) {
        throw new IllegalStateException("The configuration " + resource + " is not on the classpath");
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot read the configuration " + resource, e);
    }
  }

  /** The key's integer, or the default when the key is missing or blank; a value that is not an integer fails. */
  protected int getInt(String key, int defaultValue) {
    String text = properties.getProperty(key);
    if (text == null || text.isBlank()) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      throw new IllegalStateException("The setting " + key + " is not an integer: " + text, e);
    }
  }

  /** The key's long, or the default when the key is missing or blank; a value that is not a number fails. */
  protected long getLong(String key, long defaultValue) {
    String text = properties.getProperty(key);
    if (text == null || text.isBlank()) {
      return defaultValue;
    }
    try {
      return Long.parseLong(text.trim());
    } catch (NumberFormatException e) {
      throw new IllegalStateException("The setting " + key + " is not a number: " + text, e);
    }
  }
}
