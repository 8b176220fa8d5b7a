// Stand-in for the platform: the kinds of design objects whose expressions can be inspected.
package com.torneno.ix;

public enum Type {
  RECORD_TYPE
}
