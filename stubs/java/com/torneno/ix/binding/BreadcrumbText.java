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

  public String getLabel() {
    return label;
  }
}
