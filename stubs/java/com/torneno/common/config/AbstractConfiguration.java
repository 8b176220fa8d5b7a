// Stand-in for the platform: settings read from a properties file on the classpath named after a bundle (a.b.c -> a/b/c.properties).
package com.torneno.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.function.Function;

public abstract class AbstractConfiguration {
  private final Properties properties = new Properties();

  /** A missing optional bundle gives every key its default. */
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

  protected int getInt(String key, int defaultValue) {
    return get(key, defaultValue, Integer::valueOf);
  }

  protected long getLong(String key, long defaultValue) {
    return get(key, defaultValue, Long::valueOf);
  }

  /** The default when the key is missing or blank; a value that is not a number fails. */
  private <N extends Number> N get(String key, N defaultValue, Function<String, N> parse) {
    String text = properties.getProperty(key);
    if (text == null || text.isBlank()) {
      return defaultValue;
    }
    try {
      return parse.apply(text.trim());
    } catch (NumberFormatException e) {
      throw new IllegalStateException("The setting " + key + " is not a number: " + text, e);
    }
  }
}
