// Stand-in for the platform: the namespaces of expression names (functions, rule inputs, record values, constants, rules).
package com.torneno.core.expr;

public enum Domain {
  SYS, RI, RV, CONS, RULE
}
