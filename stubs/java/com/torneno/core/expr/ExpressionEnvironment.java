// Stand-in for the platform: the services an evaluation runs with (reference factory, resource bundles, metrics).
package com.torneno.core.expr;

import com.torneno.core.monitoring.ReevaluationMetrics;

import java.util.ResourceBundle;

public class ExpressionEnvironment {
  private final ReevaluationMetrics reevaluationMetrics = new ReevaluationMetrics();

  /** None is configured in the stand-in. */
  public Object getLiteralObjectReferenceFactory() {
    return null;
  }

  public ResourceBundle.Control getResourceBundleControl() {
    return ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_DEFAULT);
  }

  public ReevaluationMetrics getReevaluationMetrics() {
    return reevaluationMetrics;
  }
}
