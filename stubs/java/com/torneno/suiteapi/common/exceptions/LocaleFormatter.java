// Stand-in for the platform: fills {0}-style message patterns for one locale.
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

public class LocaleFormatter {
  private final Locale locale;

  public LocaleFormatter(Locale locale) {
    this.locale = locale == null ? Locale.getDefault() : locale;
  }

  public String format(String pattern, Object... args) {
    return new MessageFormat(pattern, locale).format(args == null ? new Object[0] : args);
  }
}
