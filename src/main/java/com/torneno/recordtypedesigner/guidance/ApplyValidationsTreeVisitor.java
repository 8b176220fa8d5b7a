/*
 * Design guidance visitor that flags calls to a!applyvalidations lacking either the recordField or
 * the context keyword, but only while the record field metadata feature toggle is on. On a match
 * it first stores the recommendation type, whose key and severity the overridden getters hand to
 * the base class, and then records the context's tree. Child visitors are fresh instances over the
 * child context, so the stored type belongs to one visitor.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.expression.visitors.DesignGuidanceExpressionAbstractTreeVisitor;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ApplyValidationsTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

  private static final List<String> APPLY_VALIDATION__MANDATORY_KEYWORDS =
      Arrays.asList("recordField", "context");

  private static final String APPLY_VALIDATIONS_FUNCTION_NAME = "a!applyvalidations";

  /**
   * Null until visit flags a call; the two getters read it, so it must be set before
   * addToRecommendation runs.
   */
  private VariableKeywordsValidationType currentRecommendationType;

  public ApplyValidationsTreeVisitor(GuidanceTreeContext treeContext) {
    super(treeContext);
  }

  @Override
  protected String getExpressionDesignGuidanceKey() {
    return currentRecommendationType.getExpressionDesignGuidanceKey();
  }

  @Override
  protected RecommendationSeverity getSeverity() {
    return currentRecommendationType.getRecommendationSeverity();
  }

  @Override
  public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
    return new ApplyValidationsTreeVisitor((GuidanceTreeContext) childTreeContext);
  }

  @Override
  public void visit(FunctionCall functionCall) {
    boolean isRecordFieldMetadataEnabled = treeContext.isRecordFieldMetadataFeatureToggleEnabled();
    if (isRecordFieldMetadataEnabled && APPLY_VALIDATIONS_FUNCTION_NAME.equals(functionCall.getName())) {
      String[] parameterList = functionCall.getKeywords();
      // A null keyword list, as when arguments are passed without keywords, counts as missing. The
      // set check ignores order and extra keywords: [context, recordField, value] passes,
      // [recordField] fails.
      boolean hasMandatoryKeywords =
          (parameterList != null) && new HashSet<>(Arrays.asList(parameterList)).containsAll(APPLY_VALIDATION__MANDATORY_KEYWORDS);
      if (!hasMandatoryKeywords) {
        this.currentRecommendationType = VariableKeywordsValidationType.HAS_MISSING_VARIABLES;
        addToRecommendation(treeContext.getTree());
      }
    }
  }

  /**
   * Each constant pairs a message key with the severity reported for it.
   */
  public enum VariableKeywordsValidationType {
    HAS_MISSING_VARIABLES("sysrule.designGuidance.expressions.missingKeywordSyntax", RecommendationSeverity.MEDIUM);

    final String expressionDesignGuidanceKey;
    final RecommendationSeverity recommendationSeverity;

    VariableKeywordsValidationType(String expressionDesignGuidanceKey, RecommendationSeverity recommendationSeverity) {
      this.expressionDesignGuidanceKey = expressionDesignGuidanceKey;
      this.recommendationSeverity = recommendationSeverity;
    }

    public String getExpressionDesignGuidanceKey() {
      return expressionDesignGuidanceKey;
    }

    public RecommendationSeverity getRecommendationSeverity() {
      return recommendationSeverity;
    }
  }
}
