// Stand-in for the platform: the locations (breadcrumb paths) at which one guidance key was found, merged as a tree.
package com.torneno.rules;

import com.torneno.ix.binding.Breadcrumb;
import com.torneno.ix.binding.ExtractReferencesContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BreadcrumbTree {
  private final Map<String, BreadcrumbTree> children = new LinkedHashMap<>();
  private boolean isLocation;

  public void add(ExtractReferencesContext.Breadcrumbs breadcrumbs) {
    BreadcrumbTree node = this;
    for (Breadcrumb breadcrumb : breadcrumbs.getBreadcrumbList()) {
      node = node.children.computeIfAbsent(breadcrumb.getText(), text -> new BreadcrumbTree());
    }
    node.isLocation = true;
  }

  // Each location once as "step > step", locations sharing a first step kept together.
  List<String> getLocations() {
    List<String> locations = new ArrayList<>();
    children.forEach((text, child) -> child.collect(text, locations));
    return locations;
  }

  private void collect(String path, List<String> locations) {
    if (isLocation) {
      locations.add(path);
    }
    children.forEach((text, child) -> child.collect(path + " > " + text, locations));
  }
}
