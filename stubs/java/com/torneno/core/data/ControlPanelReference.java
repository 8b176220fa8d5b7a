// Stand-in for the platform: a reference to an admin control panel, known by its name.
package com.torneno.core.data;

public interface ControlPanelReference {
  String getName();
}
