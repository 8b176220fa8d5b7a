// Stand-in for the platform: a reference to an admin control panel, known by its name.
package com.torneno.core.data;

import java.io.Serializable;

public class ControlPanelReference implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String name;

  public ControlPanelReference(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
