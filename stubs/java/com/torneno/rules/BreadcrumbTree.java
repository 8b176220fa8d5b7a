// Stand-in for the platform: the locations (breadcrumb paths) at which one guidance key was found, merged as a tree.
package com.torneno.rules;

import com.torneno.ix.binding.Breadcrumb;
import com.torneno.ix.binding.ExtractReferencesContext;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BreadcrumbTree {
  private final Map<List<Object>, BreadcrumbTree> children = new LinkedHashMap<>();

  public void add(ExtractReferencesContext.Breadcrumbs breadcrumbs) {
    BreadcrumbTree node = this;
    for (Breadcrumb breadcrumb : breadcrumbs.getBreadcrumbList()) {
      List<Object> step = Arrays.asList(breadcrumb.getCrumb(), Arrays.asList(breadcrumb.getParams()));
      node = node.children.computeIfAbsent(step, k -> new BreadcrumbTree());
    }
  }
}
