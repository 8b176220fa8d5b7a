// Stand-in for the platform: finds the stored expressions of design objects (here a record type's list view template), with their locations.
package com.torneno.ix.analysis;

import com.torneno.ix.Type;
import com.torneno.ix.binding.Breadcrumb;
import com.torneno.ix.binding.BreadcrumbText;
import com.torneno.ix.binding.ExtractReferencesContext;
import com.torneno.ix.binding.VariableBindings;
import com.torneno.ix.data.ObjectData;
import com.torneno.record.domain.RecordTypeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ReferencesExtractor {
  private final List<ObjectData<?, ?, ?, ?, ?>> objects;
  private final ExtractReferencesContext.ExpressionsAccumulator expressions =
      new ExtractReferencesContext.ExpressionsAccumulator();

  private ReferencesExtractor(List<ObjectData<?, ?, ?, ?, ?>> objects) {
    this.objects = objects;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void execute() {
    for (ObjectData<?, ?, ?, ?, ?> data : objects) {
      if (data.getType() == Type.RECORD_TYPE && data.getObject() instanceof RecordTypeDefinition definition) {
        List<ExtractReferencesContext.ExpressionAndBreadcrumb> found =
            expressions.get().computeIfAbsent(String.valueOf(data.getUuid()), uuid -> new ArrayList<>());
        String template = definition.getListViewTemplateExpr();
        if (template != null && !template.isBlank()) {
          found.add(new ExtractReferencesContext.ExpressionAndBreadcrumb(template, new ExtractReferencesContext.Breadcrumbs(
              List.of(new Breadcrumb(BreadcrumbText.recordTypeListView), new Breadcrumb(BreadcrumbText.recordTypeListViewTemplateExpr))),
              new VariableBindings(Set.of())));
        }
      }
    }
  }

  public ExtractReferencesContext.ExpressionsAccumulator getExpressions() {
    return expressions;
  }

  public static class Builder {
    private final List<ObjectData<?, ?, ?, ?, ?>> objects = new ArrayList<>();

    public Builder add(ObjectData<?, ?, ?, ?, ?> objectData) {
      objects.add(objectData);
      return this;
    }

    // The stand-in's location texts are not localized.
    public Builder overrideLocale(Locale locale) {
      return this;
    }

    public ReferencesExtractor build() {
      return new ReferencesExtractor(objects);
    }
  }
}
