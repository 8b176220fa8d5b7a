// Stand-in for the platform: the namespaces of expression names (functions, rule inputs, constants, rules).
package com.torneno.core.expr;

public enum Domain {
  SYS, RI, CONS, RULE
}
