// Stand-in for the platform: how a record view or related action is secured, by guided rules or by an expression.
package com.torneno.core.expr.portable.cdt;

public enum RecordUiSecurityType {
  GUIDED, EXPRESSION
}
