// Stand-in for the platform: how strongly a design guidance result is recommended.
package com.torneno.designguidance.entities;

public enum RecommendationSeverity {
  HIGH, MEDIUM
}
