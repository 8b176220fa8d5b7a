// Stand-in for the platform: reads a localized text of the expression functions' resource bundle.
package com.torneno.core.expr.fn.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class BaseResourceAppianInternal {
  static final String BUNDLE = "text.java.com.torneno.core.expr.fn.text.resources";

  /** The key itself when the bundle or key is missing. */
  public static String getResourceString(String key, Locale locale, ResourceBundle.Control control, Object... args) {
    return format(BUNDLE, key, locale, control, args);
  }

  static String format(String bundleName, String key, Locale locale, ResourceBundle.Control control, Object... args) {
    Locale inLocale = locale == null ? Locale.getDefault() : locale;
    String pattern;
    try {
      pattern = ResourceBundle.getBundle(bundleName, inLocale, control).getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
    return new MessageFormat(pattern, inLocale).format(args == null ? new Object[0] : args);
  }
}
