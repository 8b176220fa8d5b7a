// Stand-in for the platform: in-memory store of process models.
package com.torneno.suiteapi.process;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessDesignService {
  private final Map<String, ProcessModel> processModels = new ConcurrentHashMap<>();

  public ProcessDesignService() {
  }

  /** Stores the model, unpublished, under a new uuid and returns the stored model. */
  public ProcessModel createProcessModel(ProcessModel processModel) {
    if (!processModel.isComplete()) {
      throw new IllegalArgumentException("A process model needs a name, a process name and a folder");
    }
    ProcessModel created = processModel.withUuid(UUID.randomUUID().toString());
    processModels.put(created.getUuid(), created);
    return created;
  }
}
