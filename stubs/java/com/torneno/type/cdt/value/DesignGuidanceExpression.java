// Stand-in for the platform: one design guidance finding in an expression (its key, severity and start line).
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.designguidance.entities.RecommendationSeverity;

import javax.xml.namespace.QName;

public class DesignGuidanceExpression extends AbstractCdt {
  private static final QName QNAME = new QName("urn:torneno:types:system", "DesignGuidanceExpression");

  static {
    Type.defineCdt(QNAME, new String[] {"designGuidanceKey", "recommendationSeverity", "startLine"},
        new QName[] {Type.STRING.getQName(), Type.STRING.getQName(), Type.INTEGER.getQName()});
  }

  public DesignGuidanceExpression(String designGuidanceKey, RecommendationSeverity severity, int startLine) {
    super(QNAME, new Object[] {designGuidanceKey, severity == null ? null : severity.name(), startLine});
  }

  public String getDesignGuidanceKey() {
    return get("designGuidanceKey", Type.STRING);
  }

  public RecommendationSeverity getRecommendationSeverity() {
    String severity = get("recommendationSeverity", Type.STRING);
    return severity == null ? null : RecommendationSeverity.valueOf(severity);
  }

  // Counted from 0.
  public Integer getStartLine() {
    return get("startLine", Type.INTEGER);
  }
}
