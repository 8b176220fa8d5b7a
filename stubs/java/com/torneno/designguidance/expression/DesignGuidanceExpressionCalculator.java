// Stand-in for the platform: runs the registered guidance tree visitors over a parsed expression.
package com.torneno.designguidance.expression;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.expression.visitors.DesignGuidanceExpressionAbstractTreeVisitor;
import com.torneno.designguidance.expression.visitors.DesignGuidanceTreeVisitorProvider;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.features.FeatureToggleClient;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DesignGuidanceExpressionCalculator {
  private static final String RECORD_FIELD_GUIDANCE_TOGGLE = "ae.records-data-sync.record-field-design-guidance";
  private static final String RECORD_FIELD_METADATA_TOGGLE = "ae.records-data-sync.record-field-ia";

  private final List<DesignGuidanceTreeVisitorProvider> visitorProviders;
  private final FeatureToggleClient featureToggleClient;

  public DesignGuidanceExpressionCalculator(List<DesignGuidanceTreeVisitorProvider> visitorProviders,
      FeatureToggleClient featureToggleClient) {
    this.visitorProviders = List.copyOf(visitorProviders);
    this.featureToggleClient = featureToggleClient;
  }

  // Depth first, a fresh visitor per provider; a call of a function in idsToIgnore is skipped but its arguments are not.
  public List<DesignGuidanceExpression> calculate(Tree tree, Map<String, Object> designObjects, Set<Id> idsToIgnore) {
    boolean fieldGuidance = featureToggleClient.isFeatureEnabled(RECORD_FIELD_GUIDANCE_TOGGLE);
    boolean fieldMetadata = featureToggleClient.isFeatureEnabled(RECORD_FIELD_METADATA_TOGGLE);
    List<DesignGuidanceExpression> found = new ArrayList<>();
    for (DesignGuidanceTreeVisitorProvider provider : visitorProviders) {
      Context context = new Context(tree, designObjects, fieldGuidance, fieldMetadata);
      walk(provider.createVisitor(context), context, idsToIgnore, found);
    }
    return found;
  }

  private static void walk(TreeVisitor<List<DesignGuidanceExpression>> visitor, Context context, Set<Id> idsToIgnore,
      List<DesignGuidanceExpression> found) {
    Tree tree = context.tree();
    if (!(tree instanceof FunctionCall && idsToIgnore != null && idsToIgnore.contains(tree.getId()))) {
      tree.accept(visitor);
      found.addAll(((DesignGuidanceExpressionAbstractTreeVisitor) visitor).getRecommendations());
    }
    Tree[] body = tree.getBody();
    if (body != null) {
      for (Tree child : body) {
        if (child != null) {
          Context childContext = new Context(child, context.designObjects, context.fieldGuidance, context.fieldMetadata);
          walk(visitor.createChildVisitor(childContext), childContext, idsToIgnore, found);
        }
      }
    }
  }

  private record Context(Tree tree, Map<String, Object> designObjects, boolean fieldGuidance, boolean fieldMetadata)
      implements GuidanceTreeContext {
    @Override
    public Tree getTree() {
      return tree;
    }

    @Override
    public Map<String, Object> getDesignObjects() {
      return designObjects;
    }

    @Override
    public boolean isRecordFieldDesignGuidanceFeatureToggleEnabled() {
      return fieldGuidance;
    }

    @Override
    public boolean isRecordFieldMetadataFeatureToggleEnabled() {
      return fieldMetadata;
    }
  }
}
