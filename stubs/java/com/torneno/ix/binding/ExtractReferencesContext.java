// Stand-in for the platform: the expressions found in design objects, each with its location and variables.
package com.torneno.ix.binding;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtractReferencesContext {
  public static class Breadcrumbs {
    private final List<Breadcrumb> breadcrumbList;

    public Breadcrumbs(List<Breadcrumb> breadcrumbList) {
      this.breadcrumbList = breadcrumbList;
    }

    public List<Breadcrumb> getBreadcrumbList() {
      return breadcrumbList;
    }
  }

  public static class ExpressionAndBreadcrumb {
    private final String expression;
    private final Breadcrumbs breadcrumbs;
    private final VariableBindings variableBindings;

    public ExpressionAndBreadcrumb(String expression, Breadcrumbs breadcrumbs, VariableBindings variableBindings) {
      this.expression = expression;
      this.breadcrumbs = breadcrumbs;
      this.variableBindings = variableBindings;
    }

    public String getExpression() {
      return expression;
    }

    public Breadcrumbs getBreadcrumbs() {
      return breadcrumbs;
    }

    public VariableBindings getVariableBindings() {
      return variableBindings;
    }
  }

  public static class ExpressionsAccumulator {
    private final Map<String, List<ExpressionAndBreadcrumb>> expressionsByUuid = new LinkedHashMap<>();

    public Map<String, List<ExpressionAndBreadcrumb>> get() {
      return expressionsByUuid;
    }
  }
}
