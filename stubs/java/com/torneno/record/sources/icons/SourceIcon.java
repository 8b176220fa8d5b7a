// Stand-in for the platform: the icon and caption shown for a record source.
package com.torneno.record.sources.icons;

import java.util.Locale;

public class SourceIcon {
  private final String uri;
  private final String caption;

  public SourceIcon(String uri, String caption) {
    this.uri = uri;
    this.caption = caption;
  }

  public String getUri(boolean large) {
    return uri;
  }

  public String getCaption(Locale locale) {
    return caption;
  }
}
