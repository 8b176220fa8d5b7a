// Stand-in for the platform: computes the design guidance of one kind of design object.
package com.torneno.designguidance.evaluation;

import java.util.List;

public interface DesignGuidanceCalculator<T> {
  DesignGuidanceResultSummary getDesignGuidance(T designObject);

  List<String> getKeys();

  Long getVersion();

  Long getType();
}
