// Stand-in for the platform: the icon of a record source that reads a control panel.
package com.torneno.record.sources.icons;

import com.torneno.common.util.FormBuilderPrettyPrintUtil;

import java.util.Locale;

public class ControlPanelSourceIcon extends SourceIcon {
  public ControlPanelSourceIcon(String uri, String caption) {
    super(uri, caption);
  }

  /** The control panel name as a title ("employeeDirectory" -> "Employee Directory"). */
  public static String getLocalizedControlPanelRecordSourceName(String controlPanelName, Locale locale) {
    return FormBuilderPrettyPrintUtil.prettyPrint(controlPanelName);
  }
}
