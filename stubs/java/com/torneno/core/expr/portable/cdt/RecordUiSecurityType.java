// Stand-in for the platform: how a record view or related action is secured (guided rules).
package com.torneno.core.expr.portable.cdt;

public enum RecordUiSecurityType {
  GUIDED
}
