// Stand-in for the platform: whether a design guidance calculation completed or hit an error.
package com.torneno.designguidance.evaluation;

public enum SummaryStatus {
  SUCCESS, ERROR
}
