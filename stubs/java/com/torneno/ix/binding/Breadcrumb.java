// Stand-in for the platform: one step of an expression's location, a place name plus its parameters.
package com.torneno.ix.binding;

import java.text.MessageFormat;

public class Breadcrumb {
  private final BreadcrumbText crumb;
  private final String[] params;

  public Breadcrumb(BreadcrumbText crumb, String... params) {
    this.crumb = crumb;
    this.params = params;
  }

  public BreadcrumbText getCrumb() {
    return crumb;
  }

  public String[] getParams() {
    return params;
  }

  public String getText() {
    return MessageFormat.format(crumb.getLabel(), (Object[]) params);
  }
}
