// Stand-in for the platform: a process model (names, folder and, once created, its uuid); the locale is not kept.
package com.torneno.suiteapi.process;

import java.util.Locale;

public class ProcessModel {
  private final String uuid;
  private final String name;
  private final String processName;
  private final Long folderId;

  public ProcessModel(String uuid, Locale locale, String name, String processName, Long folderId) {
    this.uuid = uuid;
    this.name = name;
    this.processName = processName;
    this.folderId = folderId;
  }

  public String getUuid() {
    return uuid;
  }

  ProcessModel withUuid(String newUuid) {
    return new ProcessModel(newUuid, null, name, processName, folderId);
  }

  boolean isComplete() {
    return name != null && !name.isEmpty() && processName != null && folderId != null;
  }
}
