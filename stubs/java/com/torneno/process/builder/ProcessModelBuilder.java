// Stand-in for the platform: assembles a process model before it is created.
package com.torneno.process.builder;

import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessModel;

import java.util.Locale;

public class ProcessModelBuilder {
  private final Locale locale;
  private String name;
  private String processName;
  private Long folderId;

  public ProcessModelBuilder(ProcessDesignService processDesignService, Locale locale) {
    this.locale = locale;
  }

  public ProcessModelBuilder withName(String name) {
    this.name = name;
    return this;
  }

  public ProcessModelBuilder withProcessName(String processName) {
    this.processName = processName;
    return this;
  }

  public ProcessModelBuilder inFolder(long folderId) {
    this.folderId = folderId;
    return this;
  }

  public ProcessModel build() {
    return new ProcessModel(null, locale, name, processName, folderId);
  }
}
