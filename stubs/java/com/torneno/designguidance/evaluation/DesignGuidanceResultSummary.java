// Stand-in for the platform: the results of one guidance calculation and whether it hit an error.
package com.torneno.designguidance.evaluation;

import java.util.List;

public class DesignGuidanceResultSummary {
  private final List<DesignGuidanceResult> designGuidanceResults;
  private final SummaryStatus summaryStatus;

  private DesignGuidanceResultSummary(List<DesignGuidanceResult> designGuidanceResults, SummaryStatus summaryStatus) {
    this.designGuidanceResults = List.copyOf(designGuidanceResults);
    this.summaryStatus = summaryStatus;
  }

  public static DesignGuidanceResultSummary buildSummary(List<DesignGuidanceResult> results, boolean hasError) {
    return new DesignGuidanceResultSummary(results, hasError ? SummaryStatus.ERROR : SummaryStatus.SUCCESS);
  }

  public static DesignGuidanceResultSummary buildSummary(List<DesignGuidanceResult> results) {
    return buildSummary(results, false);
  }

  public List<DesignGuidanceResult> getDesignGuidanceResults() {
    return designGuidanceResults;
  }

  public SummaryStatus getSummaryStatus() {
    return summaryStatus;
  }
}
