// Stand-in for the platform: the named places inside a design object where an expression can be stored.
package com.torneno.ix.binding;

public enum BreadcrumbText {
  xbrListViewSrc, xbrRecordViewSrc, recordTypeListViewTemplateExpr, recordTypeDetailViewCfgViewStub,
  recordTypeDetailViewNameExpr
}
