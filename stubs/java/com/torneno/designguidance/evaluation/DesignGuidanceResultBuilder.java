// Stand-in for the platform: builds design guidance results.
package com.torneno.designguidance.evaluation;

import com.torneno.designguidance.entities.RecommendationSeverity;

import java.util.Collections;
import java.util.List;

public class DesignGuidanceResultBuilder {
  private boolean hasGuidance;
  private String key;
  private int instanceCount;
  private String[] messageParameters;
  private RecommendationSeverity recommendationSeverity;

  public static DesignGuidanceResultBuilder builder() {
    return new DesignGuidanceResultBuilder();
  }

  public static List<DesignGuidanceResult> emptyDesignGuidanceResult() {
    return Collections.singletonList(builder().setHasGuidance(false).build());
  }

  public DesignGuidanceResultBuilder setHasGuidance(boolean hasGuidance) {
    this.hasGuidance = hasGuidance;
    return this;
  }

  public DesignGuidanceResultBuilder setKey(String key) {
    this.key = key;
    return this;
  }

  public DesignGuidanceResultBuilder setInstanceCount(int instanceCount) {
    this.instanceCount = instanceCount;
    return this;
  }

  public DesignGuidanceResultBuilder setMessageParameters(String[] messageParameters) {
    this.messageParameters = messageParameters;
    return this;
  }

  public DesignGuidanceResultBuilder setRecommendationSeverity(RecommendationSeverity recommendationSeverity) {
    this.recommendationSeverity = recommendationSeverity;
    return this;
  }

  public DesignGuidanceResult build() {
    return new DesignGuidanceResult(hasGuidance, key, instanceCount, messageParameters, recommendationSeverity);
  }
}
