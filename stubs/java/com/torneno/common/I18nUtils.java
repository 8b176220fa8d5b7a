// Stand-in for the platform: locale helpers.
package com.torneno.common;

import java.util.Locale;
import java.util.Set;

public final class I18nUtils {
  private static final Set<String> RTL_LANGUAGES = Set.of("ar", "arc", "ckb", "dv", "fa", "he", "iw", "ji", "ps", "sd", "ug", "ur", "yi");

  private I18nUtils() {}

  public static boolean isRtl(Locale locale) {
    return locale != null && RTL_LANGUAGES.contains(locale.getLanguage());
  }
}
