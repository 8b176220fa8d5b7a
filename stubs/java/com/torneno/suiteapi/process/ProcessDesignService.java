// Stand-in for the platform: creates process models and keeps them in memory by uuid.
package com.torneno.suiteapi.process;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessDesignService {
  private final Map<String, ProcessModel> processModels = new ConcurrentHashMap<>();

  public ProcessModel createProcessModel(ProcessModel processModel) {
    if (!processModel.isComplete()) {
      throw new IllegalArgumentException("A process model needs a name, a process name and a folder");
    }
    ProcessModel created = processModel.withUuid(UUID.randomUUID().toString());
    processModels.put(created.getUuid(), created);
    return created;
  }
}
