// Stand-in for the platform: makes a fresh guidance visitor for a tree context.
package com.torneno.designguidance.expression.visitors;

@FunctionalInterface
public interface DesignGuidanceTreeVisitorProvider {
  DesignGuidanceExpressionAbstractTreeVisitor createVisitor(GuidanceTreeContext treeContext);
}
