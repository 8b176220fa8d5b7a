// Stand-in for the platform: the properties a design object selection can return.
package com.torneno.expr.server.fn.object;

public enum ObjectPropertyName {
  UUID
}
