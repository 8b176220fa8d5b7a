// Stand-in for the platform: the named places inside a design object where an expression can be stored.
package com.torneno.ix.binding;

public enum BreadcrumbText {
  xbrListViewSrc("List view source"), xbrRecordViewSrc("Record view source"), recordTypeListView("List"),
  recordTypeListViewTemplateExpr("Template"), recordTypeDetailViewCfgViewStub("View \"{0}\""),
  recordTypeDetailViewNameExpr("Name");

  private final String label;

  BreadcrumbText(String label) {
    this.label = label;
  }

  /** The place name shown in a guidance location; {0}... are the breadcrumb's parameters. */
  public String getLabel() {
    return label;
  }
}
