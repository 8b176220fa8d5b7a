// Stand-in for the platform: finds the stored expressions of design objects, with their locations.
package com.torneno.ix.analysis;

import com.torneno.ix.binding.ExtractReferencesContext;
import com.torneno.ix.data.ObjectData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ReferencesExtractor {
  private final List<ObjectData<?, ?, ?, ?, ?>> objects;
  private final Locale locale;
  private final ExtractReferencesContext.ExpressionsAccumulator expressions =
      new ExtractReferencesContext.ExpressionsAccumulator();

  private ReferencesExtractor(List<ObjectData<?, ?, ?, ?, ?>> objects, Locale locale) {
    this.objects = Collections.unmodifiableList(new ArrayList<>(objects));
    this.locale = locale;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void execute() {
    throw new UnsupportedOperationException("ReferencesExtractor.execute: not in the stand-in yet");
  }

  public ExtractReferencesContext.ExpressionsAccumulator getExpressions() {
    return expressions;
  }

  public static class Builder {
    private final List<ObjectData<?, ?, ?, ?, ?>> objects = new ArrayList<>();
    private Locale locale = Locale.getDefault();

    public Builder add(ObjectData<?, ?, ?, ?, ?> objectData) {
      objects.add(objectData);
      return this;
    }

    public Builder overrideLocale(Locale locale) {
      this.locale = locale;
      return this;
    }

    public ReferencesExtractor build() {
      return new ReferencesExtractor(objects, locale);
    }
  }
}
