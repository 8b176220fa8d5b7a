// Stand-in for the platform: the locations (breadcrumb paths) at which one guidance key was found, merged as a tree.
package com.torneno.rules;

import com.torneno.ix.binding.Breadcrumb;
import com.torneno.ix.binding.ExtractReferencesContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BreadcrumbTree {
  private final Map<List<Object>, BreadcrumbTree> children = new LinkedHashMap<>();
  private String text;
  private boolean isLocation;

  public void add(ExtractReferencesContext.Breadcrumbs breadcrumbs) {
    BreadcrumbTree node = this;
    for (Breadcrumb breadcrumb : breadcrumbs.getBreadcrumbList()) {
      List<Object> step = Arrays.asList(breadcrumb.getCrumb(), Arrays.asList(breadcrumb.getParams()));
      node = node.children.computeIfAbsent(step, k -> new BreadcrumbTree());
      node.text = breadcrumb.getText();
    }
    node.isLocation = true;
  }

  /** Each added location once, in the order first added, its steps joined by the separator. */
  List<String> getLocations(String separator) {
    List<String> locations = new ArrayList<>();
    collect(null, separator, locations);
    return locations;
  }

  private void collect(String prefix, String separator, List<String> locations) {
    if (isLocation) {
      locations.add(prefix);
    }
    for (BreadcrumbTree child : children.values()) {
      child.collect(prefix == null ? child.text : prefix + separator + child.text, separator, locations);
    }
  }
}
