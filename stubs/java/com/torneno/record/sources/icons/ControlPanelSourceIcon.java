// Stand-in for the platform: the icon of a record source that reads a control panel.
package com.torneno.record.sources.icons;

import java.util.Locale;

public class ControlPanelSourceIcon extends SourceIcon {
  public ControlPanelSourceIcon(String uri, String caption) {
    super(uri, caption);
  }

  public static String getLocalizedControlPanelRecordSourceName(String controlPanelName, Locale locale) {
    return controlPanelName;
  }
}
