// Stand-in for the platform: reads a localized text from a named resource bundle.
package com.torneno.core.expr.fn.text;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceFromBundleAppianInternal {
  /** The key itself when the bundle or key is missing. */
  public static String getInternationalizedValue(String bundleName, String key, Locale locale, Object... args) {
    return BaseResourceAppianInternal.format(bundleName, key, locale,
        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_DEFAULT), args);
  }
}
