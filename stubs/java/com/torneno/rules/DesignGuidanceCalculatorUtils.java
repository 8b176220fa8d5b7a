// Stand-in for the platform: runs expression guidance and folds per-expression findings into results.
package com.torneno.rules;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.ix.binding.ExtractReferencesContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class DesignGuidanceCalculatorUtils {
  private static final String DESIGN_GUIDANCE_BUNDLE = "text.java.com.torneno.core.design-guidance.resources";
  private static final String ITEM_SEPARATOR = ", ";

  private DesignGuidanceCalculatorUtils() {
  }

  public static List<DesignGuidanceExpression> computeExprGuidances(String expression,
      DesignGuidanceExpressionCalculator calculator, Set<Id> inScopeVariables, Map<String, Object> designObjects,
      Set<Id> idsToIgnore) {
    throw new UnsupportedOperationException("DesignGuidanceCalculatorUtils.computeExprGuidances: not in the stand-in yet");
  }

  public static void extractNewExprGuidances(List<DesignGuidanceExpression> exprGuidances,
      Map<String, DesignGuidanceResult> allGuidances) {
    for (DesignGuidanceExpression exprGuidance : exprGuidances) {
      String key = exprGuidance.getDesignGuidanceKey();
      DesignGuidanceResult previous = allGuidances.get(key);
      allGuidances.put(key, DesignGuidanceResultBuilder.builder()
          .setHasGuidance(true)
          .setKey(key)
          .setInstanceCount(previous == null ? 1 : previous.getInstanceCount() + 1)
          .setRecommendationSeverity(severityOf(exprGuidance))
          .build());
    }
  }

  public static void collectBreadcrumbTreeForGuidances(List<DesignGuidanceExpression> exprGuidances,
      Map<String, BreadcrumbTree> breadcrumbTrees, ExtractReferencesContext.Breadcrumbs breadcrumbs) {
    Set<String> keys = exprGuidances.stream().map(DesignGuidanceExpression::getDesignGuidanceKey)
        .collect(Collectors.toCollection(LinkedHashSet::new));
    for (String key : keys) {
      breadcrumbTrees.computeIfAbsent(key, k -> new BreadcrumbTree()).add(breadcrumbs);
    }
  }

  public static List<DesignGuidanceResult> combineGuidanceBreadcrumbsAsMessageParameters(
      Map<String, DesignGuidanceResult> allGuidances, Map<String, BreadcrumbTree> breadcrumbTrees,
      ServiceContextProvider serviceContextProvider) {
    throw new UnsupportedOperationException(
        "DesignGuidanceCalculatorUtils.combineGuidanceBreadcrumbsAsMessageParameters: not in the stand-in yet");
  }

  public static String joinWrappedItemList(List<String> items, String wrapperKey, Locale locale) {
    return items.stream()
        .map(item -> ResourceFromBundleAppianInternal.getInternationalizedValue(DESIGN_GUIDANCE_BUNDLE, wrapperKey, locale, item))
        .collect(Collectors.joining(ITEM_SEPARATOR));
  }

  private static RecommendationSeverity severityOf(DesignGuidanceExpression exprGuidance) {
    Object severity = exprGuidance.toValue().getValue().get("recommendationSeverity");
    return severity == null ? null : RecommendationSeverity.valueOf(severity.toString());
  }
}
