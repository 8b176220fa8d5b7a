// Stand-in for the platform: one design guidance finding (key, count, message parameters, severity).
package com.torneno.designguidance.evaluation;

import com.torneno.designguidance.entities.RecommendationSeverity;

public class DesignGuidanceResult {
  private final boolean hasGuidance;
  private final String key;
  private final int instanceCount;
  private final String[] messageParameters;
  private final RecommendationSeverity recommendationSeverity;

  DesignGuidanceResult(boolean hasGuidance, String key, int instanceCount, String[] messageParameters,
      RecommendationSeverity recommendationSeverity) {
    this.hasGuidance = hasGuidance;
    this.key = key;
    this.instanceCount = instanceCount;
    this.messageParameters = messageParameters == null ? new String[0] : messageParameters;
    this.recommendationSeverity = recommendationSeverity;
  }

  public boolean wasFound() {
    return hasGuidance;
  }

  public String getKey() {
    return key;
  }

  public int getInstanceCount() {
    return instanceCount;
  }

  public String[] getMessageParameters() {
    return messageParameters;
  }

  public RecommendationSeverity getRecommendationSeverity() {
    return recommendationSeverity;
  }
}
