// Stand-in for the platform: runs expression guidance and folds per-expression findings into results.
package com.torneno.rules;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.ix.binding.ExtractReferencesContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public final class DesignGuidanceCalculatorUtils {
  private static final String DESIGN_GUIDANCE_BUNDLE = "text.java.com.torneno.core.design-guidance.resources";
  private static final String ITEM_SEPARATOR = ", ";
  private static final String LOCATION_SEPARATOR = "; ";

  private DesignGuidanceCalculatorUtils() {
  }

  public static List<DesignGuidanceExpression> computeExprGuidances(String expression,
      DesignGuidanceExpressionCalculator calculator, Set<Id> inScopeVariables, Map<String, Object> designObjects,
      Set<Id> idsToIgnore) throws ScriptException {
    return calculator.calculate(ParseFactory.create(expression).getParseTree(), designObjects, idsToIgnore);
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
          .setRecommendationSeverity(exprGuidance.getRecommendationSeverity())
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
    List<DesignGuidanceResult> results = new ArrayList<>();
    for (String key : new TreeSet<>(allGuidances.keySet())) {
      DesignGuidanceResult guidance = allGuidances.get(key);
      BreadcrumbTree tree = breadcrumbTrees.get(key);
      List<String> locations = tree == null ? List.of() : tree.getLocations();
      results.add(DesignGuidanceResultBuilder.builder()
          .setHasGuidance(guidance.wasFound())
          .setKey(key)
          .setInstanceCount(guidance.getInstanceCount())
          .setMessageParameters(new String[] {String.join(LOCATION_SEPARATOR, locations)})
          .setRecommendationSeverity(guidance.getRecommendationSeverity())
          .build());
    }
    return results;
  }

  public static String joinWrappedItemList(List<String> items, String wrapperKey, Locale locale) {
    return items.stream()
        .map(item -> ResourceFromBundleAppianInternal.getInternationalizedValue(DESIGN_GUIDANCE_BUNDLE, wrapperKey, locale, item))
        .collect(Collectors.joining(ITEM_SEPARATOR));
  }
}
