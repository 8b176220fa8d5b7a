// Stand-in for the platform: base of guidance visitors; records each flagged node with the visitor's key and severity.
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.List;

public abstract class DesignGuidanceExpressionAbstractTreeVisitor implements TreeVisitor<List<DesignGuidanceExpression>> {
  protected final GuidanceTreeContext treeContext;
  private final List<DesignGuidanceExpression> recommendations = new ArrayList<>();

  protected DesignGuidanceExpressionAbstractTreeVisitor(GuidanceTreeContext treeContext) {
    this.treeContext = treeContext;
  }

  protected abstract String getExpressionDesignGuidanceKey();

  protected abstract RecommendationSeverity getSeverity();

  protected void addToRecommendation(Tree tree) {
    recommendations.add(new DesignGuidanceExpression(getExpressionDesignGuidanceKey(), getSeverity(), tree.getStartLine()));
  }

  public List<DesignGuidanceExpression> getRecommendations() {
    return recommendations;
  }
}
